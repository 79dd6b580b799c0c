/*
 * Holds the generic type List<IFTTTSetting> so Gson can read the "detail_received" array into a
 * typed list.
 */
package com.jd.smart.activity.msg_center;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.pushMsg.IFTTTSetting;

import java.util.List;

class IFTTTSettingTypeToken extends TypeToken<List<IFTTTSetting>> {
    final DevicePromptSettingHandler handler;

    IFTTTSettingTypeToken(DevicePromptSettingHandler handler) {
        this.handler = handler;
    }
}

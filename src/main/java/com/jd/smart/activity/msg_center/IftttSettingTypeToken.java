/*
 * Gson type token for List<IFTTTSetting>, used by PromptSettingLoadHandler to deserialize the
 * detail_received array; the Object field accepts either handler type.
 */
package com.jd.smart.activity.msg_center;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.pushMsg.IFTTTSetting;

import java.util.List;

 class IftttSettingTypeToken extends TypeToken<List<IFTTTSetting>> {
    final Object handler;

    IftttSettingTypeToken(PromptSettingLoadHandler promptSettingLoadHandler) {
        this.handler = promptSettingLoadHandler;
    }

    IftttSettingTypeToken(DevicePromptSettingHandler handler) {
        this.handler = handler;
    }
}

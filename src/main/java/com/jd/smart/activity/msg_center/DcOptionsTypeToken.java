/*
 * Gson type token carrying the generic type List<DCOptions>, so PromptSettingDeviceHandler can
 * deserialize the device option list.
 */
package com.jd.smart.activity.msg_center;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.device_connection.DCOptions;

import java.util.List;

class DcOptionsTypeToken extends TypeToken<List<DCOptions>> {
    final PromptSettingDeviceHandler handler;

    DcOptionsTypeToken(PromptSettingDeviceHandler promptSettingDeviceHandler) {
        this.handler = promptSettingDeviceHandler;
    }
}

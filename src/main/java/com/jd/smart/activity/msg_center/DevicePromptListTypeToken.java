/*
 * Holds the generic type List<SMModel> so Gson can read the prompt message array into a typed
 * list.
 */
package com.jd.smart.activity.msg_center;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.pushMsg.SMModel;

import java.util.List;

class DevicePromptListTypeToken extends TypeToken<List<SMModel>> {
    final DevicePromptListHandler handler;

    DevicePromptListTypeToken(DevicePromptListHandler handler) {
        this.handler = handler;
    }
}

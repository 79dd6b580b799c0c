/*
 * Holds the generic type List<SMModel> so Gson can read the device message array into a typed
 * list.
 */
package com.jd.smart.activity.msg_center;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.pushMsg.SMModel;

import java.util.List;

class DeviceMsgListTypeToken extends TypeToken<List<SMModel>> {
    final DeviceMsgListHandler owner;

    DeviceMsgListTypeToken(DeviceMsgListHandler owner) {
        this.owner = owner;
    }
}

/*
 * Gives Gson the full generic type List<SMModel> at runtime so it can build typed message lists;
 * the handler is only stored.
 */
package com.jd.smart.activity.device_connect;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.pushMsg.SMModel;

import java.util.List;

class MsgListTypeToken extends TypeToken<List<SMModel>> {

    final MsgListResponseHandler handler;

    MsgListTypeToken(MsgListResponseHandler handler) {
        this.handler = handler;
    }

}

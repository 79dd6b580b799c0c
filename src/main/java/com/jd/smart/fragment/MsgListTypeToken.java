/*
 * Gson TypeToken subclass whose type argument, List<msgModel>, is what MsgListResponseHandler
 * passes to Gson.fromJson.
 */
package com.jd.smart.fragment;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.pushMsg.msgModel;

import java.util.List;

class MsgListTypeToken extends TypeToken<List<msgModel>> {
    final MsgListResponseHandler handler;

    MsgListTypeToken(MsgListResponseHandler handler) {
        this.handler = handler;
    }
}

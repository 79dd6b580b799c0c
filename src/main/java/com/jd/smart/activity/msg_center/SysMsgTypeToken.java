/*
 * Gson type token for List<SMModel>, used by SysMsgListLoadHandler to deserialize the result
 * array.
 */
package com.jd.smart.activity.msg_center;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.pushMsg.SMModel;

import java.util.List;

class SysMsgTypeToken extends TypeToken<List<SMModel>> {
    final SysMsgListLoadHandler handler;

    SysMsgTypeToken(SysMsgListLoadHandler sysMsgListLoadHandler) {
        this.handler = sysMsgListLoadHandler;
    }
}

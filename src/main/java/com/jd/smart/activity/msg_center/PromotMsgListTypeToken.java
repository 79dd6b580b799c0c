/*
 * Gson type token for List<SMModel>, used by PromotMsgListLoadHandler to deserialize a page of
 * promotion messages.
 */
package com.jd.smart.activity.msg_center;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.pushMsg.SMModel;

import java.util.List;

 class PromotMsgListTypeToken extends TypeToken<List<SMModel>> {
    final PromotMsgListLoadHandler handler;

    PromotMsgListTypeToken(PromotMsgListLoadHandler promotMsgListLoadHandler) {
        this.handler = promotMsgListLoadHandler;
    }
}

/*
 * Subclasses TypeToken so the full type List<MsgSwitchModel> survives erasure and Gson can build
 * typed lists from JSON.
 */
package com.jd.smart.activity.msg_center.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class MsgSwitchListTypeToken extends TypeToken<List<MsgSwitchModel>>{
    final MsgSwitchResponseHandler outer;

    MsgSwitchListTypeToken(MsgSwitchResponseHandler handler) {
        outer = handler;
    }
}

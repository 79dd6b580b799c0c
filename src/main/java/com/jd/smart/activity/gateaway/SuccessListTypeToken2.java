/*
 * Gson type token for ArrayList<BamSuc>, created by ActiveResponseHandler to fill the activity's
 * subDevices. It keeps that handler in a field.
 */
package com.jd.smart.activity.gateaway;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.gateaway.BamSuc;

import java.util.ArrayList;

// 解析激活接口返回的 success_list
class SuccessListTypeToken2 extends TypeToken<ArrayList<BamSuc>> {
    final ActiveResponseHandler handler;

    SuccessListTypeToken2(ActiveResponseHandler handler) {
        this.handler = handler;
    }
}

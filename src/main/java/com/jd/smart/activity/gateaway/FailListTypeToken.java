/*
 * Gson type token for ArrayList<BatchActiveModel>, created by ActiveResponseHandler for the
 * activation reply. It keeps that handler in a field.
 */
package com.jd.smart.activity.gateaway;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.gateaway.BatchActiveModel;

import java.util.ArrayList;

// 解析激活接口返回的 fail_list
class FailListTypeToken extends TypeToken<ArrayList<BatchActiveModel>> {
    final ActiveResponseHandler handler;

    FailListTypeToken(ActiveResponseHandler handler) {
        this.handler = handler;
    }
}

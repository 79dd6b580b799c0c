/*
 * Gson type token for ArrayList<BatchActiveModel>, created by BatchActiveResponseHandler for each
 * reply. It keeps that handler in a field.
 */
package com.jd.smart.activity.gateaway;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.gateaway.BatchActiveModel;

import java.util.ArrayList;

// 解析激活接口返回的 fail_list
class BatchActiveTypeToken extends TypeToken<ArrayList<BatchActiveModel>> {
    final BatchActiveResponseHandler fragmentHandler;

    BatchActiveTypeToken(BatchActiveResponseHandler fragmentHandler) {
        this.fragmentHandler = fragmentHandler;
    }
}

package com.jd.smart.adapter;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 取体验页最后一项（去商城）的购买地址。
 */
class ConfigCallback extends TextResponseHandler {
    final HomeAdapter adapter;

    ConfigCallback(HomeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (!ApiResponseHandler.isApiSuccess(adapter.activity, response)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            if (result != null && result.has("buy_url")) {
                adapter.buyUrl = result.optString("buy_url");
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
    }
}

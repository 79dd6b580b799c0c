/*
 * Delivers the reply to a BleBridgeHandler GET. A successful body is wrapped as {"data": body},
 * with the body kept as a string.
 */
package com.jd.smart.dynamiclayout.view.html;

import com.jd.smart.http.TextResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求JSYBridgeHandler回调 用于处理需要加{}的请求
 */
class JsonWrapResponseHandler extends TextResponseHandler {
    /**
     * host
     */
    final BleBridgeHandler host;
    /**
     * callback to h5
     */
    final WebViewJavascriptBridge.ResponseCallback callback;

    JsonWrapResponseHandler(BleBridgeHandler host, WebViewJavascriptBridge.ResponseCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Failures are not wrapped: the page receives the raw error text, so it can tell the two
        // cases apart by shape.
        if (null != callback) {
            callback.onResponse(responseString);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != callback) {
            callback.onResponse(jsonObject.toString());
        }
    }
}

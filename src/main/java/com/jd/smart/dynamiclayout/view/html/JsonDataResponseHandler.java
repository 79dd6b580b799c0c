/*
 * Wraps every HTTP reply for an Html5Adapter bridge request as a JSON string field, on failure and
 * on success alike, so the page always receives {"data": "..."}.
 */
package com.jd.smart.dynamiclayout.view.html;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求JSYBridgeHandler回调
 */
class JsonDataResponseHandler extends TextResponseHandler {
    /**
     * host
     */
    final Html5Adapter host;
    /**
     * callback to h5
     */
    final WebViewJavascriptBridge.ResponseCallback callback;

    JsonDataResponseHandler(Html5Adapter host, WebViewJavascriptBridge.ResponseCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist("GAO", "2:" + responseString);
        JSONObject jsonObject = new JSONObject();
        try {
            // The body becomes a string value, not nested JSON, e.g. {"a":1} arrives as
            // {"data":"{\"a\":1}"}.
            jsonObject.put("data", responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != callback) {
            callback.onResponse(jsonObject.toString());
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // The log reads responseString.length(), so this path needs a non-null body.
        JdLog.logAndPersist("GAO", "1 :" + responseString.length() + "  :" + responseString);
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

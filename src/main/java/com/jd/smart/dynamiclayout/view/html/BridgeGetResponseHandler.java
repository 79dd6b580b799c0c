package com.jd.smart.dynamiclayout.view.html;

import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge.ResponseCallback;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;

/**
 * h5通过桥发起的GET请求：把返回的内容原样交回h5，失败时交回网络异常的错误。
 */
class BridgeGetResponseHandler extends TextResponseHandler {
    final Html5Adapter adapter;
    final ResponseCallback callback;

    BridgeGetResponseHandler(Html5Adapter adapter, ResponseCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        JdLog.logAndPersist("Html5Adapter", "get ----" + response);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
        if (callback != null) {
            callback.onResponse("{\"status\": -100,\"error\": {\"errorCode\": -100,\"errorInfo\":\"网络异常，请检查您的网络\"}}");
        }
    }
}

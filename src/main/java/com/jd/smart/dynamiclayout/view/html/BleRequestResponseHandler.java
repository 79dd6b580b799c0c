/*
 * Returns the raw text of a BleBridgeHandler POST reply to the page's callback after logging it.
 * Success and failure both pass the body through unchanged, so the page must tell them apart from
 * the content.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.widget.Toast;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;

/**
 * h5请求回调
 */
class BleRequestResponseHandler extends TextResponseHandler {
    /**
     * host
     */
    final BleBridgeHandler host;
    /**
     * callback to h5
     */
    final WebViewJavascriptBridge.ResponseCallback callback;

    BleRequestResponseHandler(BleBridgeHandler host, WebViewJavascriptBridge.ResponseCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist("Html5BleAdapter", "responseString = " + responseString);
        if (null != callback) {
            callback.onResponse(responseString);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("Html5BleAdapter", "responseString = " + responseString);
        if (null != callback) {
            callback.onResponse(responseString);
        } else {
            // With no callback, a successful body is shown as a toast on the host's activity
            // instead; a failure with no callback is only logged.
            Toast.makeText(this.host.activity, "回调失败：" + responseString, Toast.LENGTH_SHORT).show();
        }
    }
}

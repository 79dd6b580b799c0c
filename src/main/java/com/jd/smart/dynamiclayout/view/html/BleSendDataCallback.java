/*
 * Forwards the status string that BleLinkActivity reports for a sendDataToBle request to the
 * page's bridge callback after logging it; with a null callback the data is only logged.
 */
package com.jd.smart.dynamiclayout.view.html;

import com.jd.smart.activity.ble.BleLinkActivity;
import com.jd.smart.log.JdLog;

class BleSendDataCallback implements BleLinkActivity.StatusListener {

    /**
     * host
     */
    final BleBridgeHandler host;
    /**
     * callback to h5
     */
    final WebViewJavascriptBridge.ResponseCallback callback;

    BleSendDataCallback(BleBridgeHandler host, WebViewJavascriptBridge.ResponseCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onStatus(String data) {
        JdLog.logAndPersist("Html5BleAdapter", "onCallback() --> data " + data);
        if (null != callback) {
            callback.onResponse(data);
        }
    }
}

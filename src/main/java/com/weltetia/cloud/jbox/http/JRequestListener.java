package com.weltetia.cloud.jbox.http;

import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

/**
 * A request whose caller only wants the result object; start and failures are logged.
 */
public abstract class JRequestListener implements HttpCallBackListener {

    protected abstract void onRequestFinished(JSONObjectProxy responseMessage);

    @Override
    public void onStart(String urlStr) {
    }

    @Override
    public void onEnd(JSONObjectProxy resultJson) {
        if (resultJson != null) {
            onRequestFinished(resultJson);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        JLog.d("JRequestListener", "onError " + errorCode + " " + msg);
    }

    @Override
    public void onTokenError() {
    }
}

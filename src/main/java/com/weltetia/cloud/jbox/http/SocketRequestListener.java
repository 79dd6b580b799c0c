package com.weltetia.cloud.jbox.http;

import com.weltetia.cloud.jbox.json.JSONObjectProxy;

/**
 * Request callbacks of the transfer service in request terms (started, finished with the result
 * object, failed), fed by the HttpCallBackListener calls of CommonHttpUtils and the upload
 * executors. onRequestFinished(String) is for answers that are not JSON; the JSON calls never use it.
 */
public abstract class SocketRequestListener implements HttpCallBackListener {

    public abstract void onRequestStart();

    public abstract void onRequestFinished(JSONObjectProxy responseMessage);

    public void onRequestFinished(String response) {
    }

    public abstract void onError(Exception exception);

    @Override
    public void onStart(String urlStr) {
        onRequestStart();
    }

    @Override
    public void onEnd(JSONObjectProxy resultJson) {
        onRequestFinished(resultJson);
    }

    @Override
    public void onError(int errorCode, String msg) {
        onError(new Exception(errorCode + ": " + msg));
    }

    @Override
    public void onTokenError() {
        onError(new Exception("token expired"));
    }
}

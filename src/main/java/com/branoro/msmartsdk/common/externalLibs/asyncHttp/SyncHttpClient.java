package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

/** Runs each request on the calling thread and calls the handler there before returning. */
public class SyncHttpClient extends AsyncHttpClient {
    @Override
    public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        handler.setUseSynchronousMode(true);
        execute(url, params, handler);
    }
}

package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the outcome of one request. An asynchronous client delivers it on the main thread; a
 * synchronous client calls it on the thread that made the request.
 */
public abstract class AsyncHttpResponseHandler {
    private boolean useSynchronousMode;
    private final Handler handler;

    public AsyncHttpResponseHandler() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setUseSynchronousMode(boolean sync) {
        this.useSynchronousMode = sync;
    }

    public abstract void onSuccess(int statusCode, java.util.Map<String, String> headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, java.util.Map<String, String> headers, byte[] responseBody, Throwable error);

    public void onStart() {
    }

    public void onFinish() {
    }

    final void deliver(final Runnable r) {
        if (useSynchronousMode) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}

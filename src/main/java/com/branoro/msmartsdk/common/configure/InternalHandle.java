/*
 * Caller-side handle for a submitted InternalRequest, held only weakly so that tracking does not
 * keep the request alive. cancel forwards to the request, moving the call onto a new thread when
 * it comes from the main thread. The status queries treat a collected request as both finished and
 * cancelled, which lets InternalClient prune it.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * 拿到回调请求，可回调
 */
public class InternalHandle {
    private final WeakReference<InternalRequest> requestRef;

    public InternalHandle(InternalRequest request) {
        this.requestRef = new WeakReference<InternalRequest>(request);
    }

    public void cancel() {
        final InternalRequest request = requestRef.get();
        if (request != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        request.cancel();
                    }
                }).start();
            } else {
                request.cancel();
            }
        }
    }

    public boolean isFinished() {
        InternalRequest request = requestRef.get();
        return request == null || request.isDone();
    }

    public boolean isCancelled() {
        InternalRequest request = requestRef.get();
        return request == null || request.isCancelled();
    }

    public boolean shouldBeGarbageCollected() {
        boolean should = isCancelled() || isFinished();
        if (should) {
            // Once cleared, later queries report the request as done without consulting it.
            requestRef.clear();
        }
        return should;
    }

}

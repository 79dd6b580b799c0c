package com.jd.smart.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the outcome of one request made through {@link HttpUtils}. Every callback runs on the
 * main thread: onStart, then onSuccess (status 2xx) or onFailure (transport error or any other
 * status), then onFinish.
 */
public abstract class ResponseCallback {

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    /** Reads the response body on the worker thread; subclasses that stream elsewhere override it. */
    byte[] readBody(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the task now when already on the main thread, else posts it there. */
    static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    final void sendStart() {
        onMain(new Runnable() {
            public void run() {
                onStart();
            }
        });
    }

    final void sendResult(final int statusCode, final Header[] headers, final byte[] body, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    if (error == null && statusCode >= 200 && statusCode < 300) {
                        onSuccess(statusCode, headers, body);
                    } else {
                        onFailure(statusCode, headers, body, error != null ? error
                                : new IOException("HTTP " + statusCode));
                    }
                } finally {
                    onFinish();
                }
            }
        });
    }
}

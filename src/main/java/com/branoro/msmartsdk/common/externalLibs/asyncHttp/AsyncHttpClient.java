package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Posts form requests on a worker thread and hands the answer to the handler. */
public class AsyncHttpClient {
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private int maxRetries = 0;
    private int timeoutMs = 10000;

    public void setMaxRetriesAndTimeout(int retries, int timeout) {
        this.maxRetries = retries;
        this.timeoutMs = timeout;
    }

    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        post(url, params, handler);
    }

    public void post(String url, AsyncHttpResponseHandler handler) {
        post(url, null, handler);
    }

    public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
        handler.setUseSynchronousMode(false);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                execute(url, params, handler);
            }
        });
    }

    /** Runs the request on this thread, retrying on I/O errors. */
    protected void execute(String url, RequestParams params, final AsyncHttpResponseHandler handler) {
        handler.deliver(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        IOException last = null;
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(timeoutMs);
                c.setReadTimeout(timeoutMs);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] body = (params == null ? "" : params.toFormBody()).getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
                final int code = c.getResponseCode();
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                final byte[] answer = in == null ? new byte[0] : readAll(in);
                final Map<String, String> headers = new HashMap<>();
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                    if (h.getKey() != null && !h.getValue().isEmpty()) headers.put(h.getKey(), h.getValue().get(0));
                }
                handler.deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            handler.onSuccess(code, headers, answer);
                        } else {
                            handler.onFailure(code, headers, answer, new IOException("HTTP " + code));
                        }
                        handler.onFinish();
                    }
                });
                return;
            } catch (IOException e) {
                last = e;
            }
        }
        final IOException error = last;
        handler.deliver(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(0, new HashMap<String, String>(), null, error);
                handler.onFinish();
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}

/*
 * Performs one HTTP request per task and reports the outcome through a callback. A caller builds
 * the task with a method, URL, body and callback, then calls start, which runs execute on a new
 * thread through HttpRunnable, so callbacks run on that worker thread. execute opens the
 * connection, sends a UTF-8 body only for POST, and passes a 200 response's body to onSuccess or
 * an error text to onError. An EOFException reruns the whole request on another thread, counted in
 * retryCount across attempts.
 */
package com.zalnolio.smartsdk.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class HttpTask {

    public interface HttpCallback {
        public void onError(String error);

        public void onSuccess(String result);
    }
    private String contentType;
    private final HttpCallback callback;
    private final String body;
    private final String method;
    private final String url;

    public HttpTask(final String method, final String url, final String body, final HttpCallback callback) {

        this.method = method;
        this.url = url;
        this.body = body;
        this.callback = callback;

    }

    private static String readStream(final InputStream is) {
        // The \\A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token, decoded with the platform default charset; an empty stream yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    final void execute() {

        HttpURLConnection conn = null;
        try {


            if (this.url.startsWith("https://")) {

                // use the platform's default certificate and hostname checks
                conn = (HttpsURLConnection) new URL(this.url).openConnection();

            } else {

                conn = (HttpURLConnection) new URL(this.url).openConnection();
            }
            // Stays empty when body is null, so nothing is written later.
            byte[] bs = new byte[0];
            if (body != null) {
                bs = body.getBytes("UTF-8");
            }


            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod(this.method);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            boolean hasBody = false;
            // Only POST enables output; for any other method the body is never sent.
            if (this.method.equals("POST")) {
                conn.setDoOutput(true);
                hasBody = true;
            }
            // set content type
            if (this.contentType == null) {
                conn.setRequestProperty("Content-Type",
                        "text/plain; charset=utf-8");
            } else {
                conn.setRequestProperty("Content-Type",
                        this.contentType);
            }

            conn.connect();

            // Written after connect(); skipped for an empty body, so a POST with a null or "" body
            // sends no content.
            if (hasBody && bs.length > 0) {
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(bs);
                    os.flush();
                } finally {
                    os.close();
                }
            }

            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                // getHeaderField(null) returns the status line, e.g. "HTTP/1.1 404 Not Found".
                callback.onError("Non-200 response to " + this.method + " to URL: " + this.url + " : " + conn.getHeaderField(null));
                conn.disconnect();
            } else {
                InputStream inStream = conn.getInputStream();
                String response;
                try {
                    response = readStream(inStream);
                } finally {
                    inStream.close();
                }

                conn.disconnect();

                callback.onSuccess(response);

            }


        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so this catch has to come before the
            // generic one; it covers the 8000 ms connect and read limits.
            callback.onError("HTTP " + this.method + " to " + this.url + " timeout");
        } catch (EOFException e) {
            // Catches before IOException because EOFException is a subclass of it. With maxRetries
            // 5 a request gets at most 6 attempts, each retry on a new thread, while this thread's
            // finally block still disconnects its own connection.
            if (retryCount < maxRetries) {
                retryCount++;
                this.start();
            } else {
                callback.onError("HTTP " + this.method + " to " + this.url + " error: " + e.getMessage());
            }
        } catch (IOException e) {
            callback.onError("HTTP " + this.method + " to " + this.url + " error: " + e.getMessage());
        } catch (Exception e) {
            callback.onError("HTTP " + this.method + " to " + this.url + " error: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }
    private int retryCount = 0;
    private int maxRetries = 5;

    public void start() {
        Runnable httpRunnable = new HttpRunnable(this);
        new Thread(httpRunnable).start();
    }
}

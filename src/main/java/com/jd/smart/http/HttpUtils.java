package com.jd.smart.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's HTTP calls to its backend. Requests run on a small pool of background threads; the
 * callbacks of the given {@link ResponseCallback} run on the main thread.
 * <p>
 * Bodies: {@link #buildParams(Map)} and {@link #buildEntity(Map)} turn a map into a JSON object,
 * {@link #toParams(Map)} into form/query parameters.
 */
public class HttpUtils {

    static final int CONNECT_TIMEOUT = 15000;
    static final int READ_TIMEOUT = 30000;
    static final String JSON_TYPE = "application/json;charset=UTF-8";
    static final String FORM_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";

    private static final ExecutorService POOL = Executors.newFixedThreadPool(6, new ThreadFactory() {
        private int count;

        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    /** The map as a JSON object text; a null map gives an empty object. */
    public static String buildParams(Map<String, ?> params) {
        return params == null ? "{}" : new JSONObject(params).toString();
    }

    /** The map as a JSON request body. */
    public static StringEntity buildEntity(Map<String, ?> params) {
        StringEntity entity = new StringEntity(buildParams(params), "UTF-8");
        entity.setContentType(JSON_TYPE);
        return entity;
    }

    /** The map as form/query parameters. */
    public static RequestParams2 toParams(Map<String, ?> params) {
        return new RequestParams2(params);
    }

    /** POSTs a JSON text body. */
    public static HttpTask post(String url, String body, ResponseCallback callback) {
        return execute("POST", url, body == null ? null : toBytes(body), JSON_TYPE, callback, true);
    }

    /** POSTs an entity (a null entity sends an empty body). */
    public static HttpTask post(String url, HttpEntity entity, ResponseCallback callback) {
        byte[] body = null;
        String type = JSON_TYPE;
        if (entity != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                body = out.toByteArray();
            } catch (IOException e) {
                return fail(callback, e);
            }
            if (entity.getContentType() != null && !entity.getContentType().getValue().startsWith("text/plain")) {
                type = entity.getContentType().getValue();
            }
        }
        return execute("POST", url, body, type, callback, true);
    }

    /** POSTs form parameters. */
    public static HttpTask post(String url, RequestParams2 params, ResponseCallback callback) {
        return execute("POST", url, params == null ? null : toBytes(params.toEncodedString()), FORM_TYPE, callback, true);
    }

    public static HttpTask get(String url, RequestParams2 params, ResponseCallback callback) {
        return get(url, params, callback, true);
    }

    /**
     * GETs the url with the parameters as query string. With acceptJson false the request asks
     * for any content type (plain downloads such as scripts and files).
     */
    public static HttpTask get(String url, RequestParams2 params, ResponseCallback callback, boolean acceptJson) {
        String query = params == null ? "" : params.toEncodedString();
        if (query.length() > 0) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        return execute("GET", url, null, null, callback, acceptJson);
    }

    private static byte[] toBytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpTask fail(ResponseCallback callback, Throwable error) {
        HttpTask task = new HttpTask();
        if (callback != null) {
            callback.sendStart();
            callback.sendResult(0, null, null, error);
        }
        return task;
    }

    private static HttpTask execute(final String method, final String url, final byte[] body,
                                    final String contentType, final ResponseCallback callback,
                                    final boolean acceptJson) {
        final HttpTask task = new HttpTask();
        if (callback != null) {
            callback.sendStart();
        }
        task.future = POOL.submit(new Runnable() {
            public void run() {
                int status = 0;
                Header[] headers = null;
                byte[] response = null;
                Throwable error = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setRequestMethod(method);
                    conn.setRequestProperty("Accept", acceptJson ? "application/json" : "*/*");
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    } else if ("POST".equals(method)) {
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(0);
                        conn.getOutputStream().close();
                    }
                    status = conn.getResponseCode();
                    headers = headersOf(conn);
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    try {
                        response = status >= 200 && status < 300 && callback != null
                                ? callback.readBody(in) : readAll(in);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                } catch (Throwable t) {
                    error = t;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (callback != null && !task.cancelled) {
                    callback.sendResult(status, headers, response, error);
                }
            }
        });
        return task;
    }

    private static byte[] readAll(InputStream in) throws IOException {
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

    private static Header[] headersOf(HttpURLConnection conn) {
        List<Header> list = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            for (String value : e.getValue()) {
                list.add(new BasicHeader(e.getKey(), value));
            }
        }
        return list.toArray(new Header[list.size()]);
    }
}

package com.jd.smart.stub;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: one request as the backend stand-in received it. {@link #params()} merges the query
 * string, a form body and the fields of a JSON object body, so a handler reads the app's
 * parameters the same way whichever way the app sent them.
 */
public class Request {

    public final String method;
    public final String host;
    public final String path;
    public final String query;
    public final String body;
    public final Map<String, List<String>> headers;
    private final JSONObject params = new JSONObject();

    Request(String method, String host, String path, String query, String body, Map<String, List<String>> headers) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.body = body == null ? "" : body;
        this.headers = headers;
        try {
            addForm(query);
            String trimmed = this.body.trim();
            if (trimmed.startsWith("{")) {
                JSONObject json = new JSONObject(trimmed);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    params.put(key, json.get(key));
                }
            } else if (trimmed.length() > 0 && !trimmed.startsWith("[")) {
                addForm(trimmed);
            }
        } catch (Exception e) {
            // A body that is neither JSON nor a form stays readable through body.
        }
    }

    private void addForm(String form) throws Exception {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (key.length() > 0) {
                String trimmed = value.trim();
                // A form field that holds JSON (e.g. body={...}) is read as JSON too.
                if (trimmed.startsWith("{")) {
                    try {
                        params.put(key, new JSONObject(trimmed));
                        continue;
                    } catch (Exception ignored) {
                    }
                }
                params.put(key, value);
            }
        }
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    /** All parameters the app sent (query, form and JSON body fields). */
    public JSONObject params() {
        return params;
    }

    public String param(String name) {
        return params.optString(name, null);
    }

    public String param(String name, String fallback) {
        return params.has(name) && !params.isNull(name) ? params.optString(name) : fallback;
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return method + " " + host + path + (query == null ? "" : "?" + query) + " " + body;
    }
}

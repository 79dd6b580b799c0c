package com.jd.smart.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named request parameters, sent as the query string of a GET or as a form body of a POST.
 */
public class RequestParams2 {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public RequestParams2() {
    }

    public RequestParams2(Map<String, ?> source) {
        if (source != null) {
            for (Map.Entry<String, ?> e : source.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public void put(String key, Object value) {
        if (key != null && value != null) {
            params.put(key, String.valueOf(value));
        }
    }

    public void add(String key, String value) {
        put(key, value);
    }

    /** The parameters as application/x-www-form-urlencoded text. */
    public String toEncodedString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().length() == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toEncodedString();
    }
}

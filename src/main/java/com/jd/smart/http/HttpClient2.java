package com.jd.smart.http;

import android.util.Base64;

import com.jd.smart.utils.HmacSha1Utils;

/**
 * Signing of the cloud-drive requests: a timestamp on the URL and an Authorization header over
 * the method, the signed URL and the body text.
 */
public class HttpClient2 {

    /** The key the client signs with; the backend checks the header with the same key. */
    static final String SIGN_KEY = "smart-client";

    /** The url with the current time in milliseconds added as parameter "timestamp". */
    public static String signUrl(String url) {
        if (url == null) {
            return null;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "timestamp=" + System.currentTimeMillis();
    }

    /** "smart " followed by the Base64 HMAC-SHA1 of "METHOD url body". */
    public static String getAuthorization(String url, String httpMethod, String body) {
        String data = httpMethod + " " + url + " " + (body == null ? "" : body);
        try {
            return "smart " + Base64.encodeToString(HmacSha1Utils.hmacSha1(data, SIGN_KEY), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}

package com.jd.smart.http;

import org.apache.http.Header;

import java.nio.charset.Charset;

/**
 * A {@link ResponseCallback} that hands over the response body as text (UTF-8).
 */
public abstract class TextResponseHandler extends ResponseCallback {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, toText(responseBody));
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, toText(responseBody), error);
    }

    static String toText(byte[] body) {
        return body == null ? null : new String(body, UTF_8);
    }
}

package com.jd.mobiledd.sdk.json.lowjson;

/**
 * A bean could not be built from, or written to, JSON.
 */
public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}

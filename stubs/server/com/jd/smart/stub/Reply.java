package com.jd.smart.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Stand-in: the answer to one request. {@link #ok(Object)} and {@link #error(String, String)}
 * build the envelope the app's response handlers parse (utils.ApiResponseHandler):
 * {"status":"0","result":...,"error":null} on success, and
 * {"status":code,"result":null,"error":{"errorCode":code,"errorInfo":text}} on failure.
 */
public class Reply {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** Success envelope around result (a JSONObject, JSONArray, String, number or null). */
    public static Reply ok(Object result) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "0");
            json.put("result", result == null ? JSONObject.NULL : result);
            json.put("error", JSONObject.NULL);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json(json);
    }

    /** Failure envelope with the given code and text, HTTP status 200 as the backend sends it. */
    public static Reply error(String code, String info) {
        JSONObject json = new JSONObject();
        try {
            JSONObject error = new JSONObject();
            error.put("errorCode", code);
            error.put("errorInfo", info);
            json.put("status", code);
            json.put("result", JSONObject.NULL);
            json.put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json(json);
    }

    public static Reply json(Object json) {
        return new Reply(200, "application/json;charset=UTF-8", String.valueOf(json).getBytes(UTF_8));
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(UTF_8));
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }
}

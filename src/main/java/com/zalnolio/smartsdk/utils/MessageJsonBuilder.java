package com.zalnolio.smartsdk.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON bodies of the SDK's messages to the broker and the service server.
 */
public class MessageJsonBuilder {

    /** The broker login: which app (package and app key) on which device asks for a server. */
    public static String buildLoginJson(String packageName, String appKey, String uuid) {
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", packageName);
            json.put("app_key", appKey);
            json.put("uuid", uuid);
        } catch (JSONException e) {
            SdkLog.error("buildLoginJson " + e);
        }
        return json.toString();
    }

    /**
     * The service server login: the broker login's fields, and the token the broker gave when
     * the session is encrypted.
     */
    public static String buildLoginServerJson(Context context, boolean encrypted, String token) {
        DeviceInfo2 info = new DeviceInfo2();
        JSONObject json = new JSONObject();
        try {
            json.put("package_name", info.getPackageName(context));
            json.put("app_key", info.getAppKey(context));
            json.put("uuid", info.getUuid(context));
            if (encrypted) {
                json.put("token", token);
            }
        } catch (JSONException e) {
            SdkLog.error("buildLoginServerJson " + e);
        }
        return json.toString();
    }

    /** {"result": result}: the phone's answer to a request (the camera's, the rating's). */
    public static String buildResultJson(int result) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
        } catch (JSONException e) {
            SdkLog.error("buildResultJson " + e);
        }
        return json.toString();
    }
}

package com.weltetia.cloud.jdpush.message;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells another app's push client the registration id got for it, as the server's answer to its
 * REGX would.
 */
public class RegistrationHandler {

    public static String createMessage(Context context, String registId) {
        try {
            return new JSONObject().put("action", 1).put("o", "OK").put("command", "REGX")
                    .put("rid", registId).put("pkg", context.getPackageName()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

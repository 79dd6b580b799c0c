package com.weltetia.cloud.jdpush.message;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.util.PushPrefs;
import com.weltetia.cloud.jdpush.util.PushRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The first command on a new connection: LOGN with the registration id this device already has,
 * or REGX with the app's package and a device id to get one.
 */
public class PushInfoBuilder {

    public static String build(Context context) {
        JSONObject command = new JSONObject();
        try {
            String rid = PushRegistry.getRegistId(context);
            command.put("o", TextUtils.isEmpty(rid) ? "REGX" : "LOGN");
            if (!TextUtils.isEmpty(rid)) {
                command.put("rid", rid);
            }
            command.put("pkg", context.getPackageName());
            command.put("devid", deviceId(context));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return command.toString();
    }

    /** A random id made once per installation. */
    static String deviceId(Context context) {
        String id = PushPrefs.get(context, "jd_push_devid", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PushPrefs.put(context, "jd_push_devid", id);
        }
        return id;
    }
}

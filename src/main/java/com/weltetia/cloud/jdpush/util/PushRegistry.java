package com.weltetia.cloud.jdpush.util;

import android.content.Context;

/**
 * Keeps the registration id the push server gave this device.
 */
public class PushRegistry {

    public static void saveRegistId(Context context, String registId) {
        PushPrefs.put(context, "jd_push_registId", registId);
    }

    public static String getRegistId(Context context) {
        return PushPrefs.get(context, "jd_push_registId", "");
    }
}

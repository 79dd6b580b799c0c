package com.weltetia.cloud.jdpush.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push client's own preferences: registration id ("jd_push_registId"), the package whose
 * service holds the connection ("servic_packagename") and the like.
 */
public class PushPrefs {
    static final String NAME = "jd_push";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String fallback) {
        return prefs(context).getString(key, fallback);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static String getString(Context context, String key, String fallback) {
        return get(context, key, fallback);
    }
}

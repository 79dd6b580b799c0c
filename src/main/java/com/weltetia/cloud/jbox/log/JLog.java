package com.weltetia.cloud.jbox.log;

import android.util.Log;

/**
 * The cloud drive's log. D switches the debug lines (d, v, i) that callers also test before
 * building costly messages; E switches errors and warnings.
 */
public class JLog {

    public static boolean D = false;
    public static boolean E = true;

    public static void d(String tag, String msg) {
        if (D) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (D) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (D) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (E) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (E) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}

package com.zalnolio.smartsdk.utils;

import android.util.Log;

/**
 * The SDK's logger; it writes only while debugging is on (RemoteAssistanceManager.setDebug).
 */
public class Logger {

    private static final String TAG = "SmartSdk";
    private static Logger instance;
    private boolean debug = false;

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public void e(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    /** An error logged whether debugging is on or not. */
    public void ee(String msg) {
        Log.e(TAG, msg);
    }
}

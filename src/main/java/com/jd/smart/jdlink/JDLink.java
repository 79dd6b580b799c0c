package com.jd.smart.jdlink;

import android.util.Log;

/**
 * Java side of the JDLink LAN library: discovery ({"cmd":2}), writing the feed id, control and
 * snapshot commands go through {@link #CmdExec(String)} as JSON and come back as JSON with a
 * "code" ("0" is success). The native part does the socket work.
 */
public class JDLink {
    private static final String TAG = "JDLink";

    private static JDLink instance;

    private JDLink() {
        try {
            System.loadLibrary("JDLink");
        } catch (Throwable e) {
            Log.w(TAG, "native JDLink library not loaded: " + e);
        }
    }

    public static synchronized JDLink getInstance() {
        if (instance == null) {
            instance = new JDLink();
        }
        return instance;
    }

    /** Runs one JSON command; blocks until the devices answered or the command timed out. */
    public String CmdExec(String json) {
        String result = JDLinkNative.cmdExec(json);
        return result == null ? "{\"code\":\"-1\",\"msg\":\"no result\"}" : result;
    }

    /** Sends the one-key configuration frames once (about one second of sending). */
    public int OneStepConfig(byte[] data, int length) {
        return JDLinkNative.oneStepConfig(data, length);
    }

    public String Version() {
        return JDLinkNative.version();
    }

    /** 1 turns the native log on, 0 off. */
    public int LogSwitch(int on) {
        return JDLinkNative.logSwitch(on);
    }

    /** A native failure (UnsatisfiedLinkError and the like) is logged, the caller goes on. */
    public static void reportNativeCrash(Throwable e) {
        Log.e(TAG, "native crash", e);
    }
}

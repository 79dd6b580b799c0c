package com.weltetia.cloud.jbox.utils;

import com.weltetia.cloud.jbox.log.JLog;

/**
 * Loads the drive's native codec library (used by BitmapkitUtils) again after a failed call.
 */
public class BitmapkitManager {

    private static final String TAG = BitmapkitManager.class.getSimpleName();

    /** Returns whether the library is loaded now. */
    public static boolean loadNativeLibrary() {
        try {
            System.loadLibrary("bitmapkit");
            return true;
        } catch (Throwable e) {
            JLog.e(TAG, "loadNativeLibrary() " + e);
            return false;
        }
    }
}

package com.zalnolio.smartsdk.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The phone's memory (bytes) as the device report names it.
 */
public class MemoryInfoUtils {

    private static ActivityManager.MemoryInfo read(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory(Context context) {
        return read(context).totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return read(context).availMem;
    }
}

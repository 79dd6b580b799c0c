/*
 * Reports whether the device runs Android API level 9 or newer.
 */
package com.jd.smart.dynamiclayout.util;

import android.os.Build;

public class ApiLevelChecker {
    public ApiLevelChecker() {
    }

    public static boolean isAtLeastApi9() {
        return Build.VERSION.SDK_INT >= 9;
    }
}

package com.weltetia.cloud.jbox.utils;

import android.content.res.Resources;

/**
 * The screen's size in pixels.
 */
public class DisplayUtils {

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

package com.weltetia.cloud.jbox.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen density helpers; the application sets the density once at start.
 */
public class DPIUtil {

    private static float mDensity = DisplayMetrics.DENSITY_DEFAULT / 160f;

    public static void setDensity(float density) {
        mDensity = density;
    }

    public static int dip2px(float dipValue) {
        return (int) (dipValue * mDensity + 0.5f);
    }

    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

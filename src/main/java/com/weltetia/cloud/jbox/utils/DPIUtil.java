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

    public static float getDensity() {
        return mDensity;
    }

    public static int dip2px(float dipValue) {
        return (int) (dipValue * mDensity + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / mDensity + 0.5f);
    }

    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

package com.jd.mobiledd.sdk.utils;

import android.util.DisplayMetrics;

import com.jd.mobiledd.sdk.JdImSdkWrapper;

/**
 * The screen of the SDK's context: its size in pixels, its density, and dp to pixels.
 */
public class DisplayUtils2 {

    private static DisplayMetrics metrics() {
        return JdImSdkWrapper.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    /** Pixels of the dp value, rounded. */
    public static int dp(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }
}

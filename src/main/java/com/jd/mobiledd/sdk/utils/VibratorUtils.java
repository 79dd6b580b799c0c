/*
 * Vibrates the device once for 500 milliseconds through the system vibrator service of the given
 * context.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动
 */
public final class VibratorUtils {
    
    /**
     * 手机震动
     */
    public static void vibrate(Context context) {
    	Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
		vibrator.vibrate(500);
    }

    
}

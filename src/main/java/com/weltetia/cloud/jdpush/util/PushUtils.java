package com.weltetia.cloud.jdpush.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Package and service helpers of the push client.
 */
public class PushUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The package whose service holds the push connection, or this one when none is known.
     */
    public static String getTargetPackageName(Context context) {
        String target = PushPrefs.get(context, "servic_packagename", "");
        return TextUtils.isEmpty(target) ? context.getPackageName() : target;
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (service.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}

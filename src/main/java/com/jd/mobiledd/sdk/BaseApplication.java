/*
 * Application subclass that keeps itself in a static field and initialises the chat SDK wrapper
 * with the application context when the process starts. It also offers a static reader for a
 * boolean flag in the manifest meta-data.
 */
package com.jd.mobiledd.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

@SuppressLint("NewApi")
public class BaseApplication extends Application {

    public static final String TAG = BaseApplication.class.getSimpleName();

    private static BaseApplication instance;

    private static boolean inAura = false;

    /**
     * Resets the shared flag to false first, so each call reports only what it reads now. An
     * unknown package name returns false, and a missing meta-data bundle or key also leaves it
     * false.
     */
    public static boolean readAuraFlag(Context context) {
        inAura = false;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return inAura;
        }
        if (null != appInfo && null != appInfo.metaData) {
            inAura = appInfo.metaData.getBoolean("isInAura");
        }

        return inAura;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A NullPointerException from the first init leads to exactly one retry. A second failure
        // is not caught and leaves onCreate.
        try {
            JdImSdkWrapper.init(getApplicationContext());
        } catch (NullPointerException e) {
            JdImSdkWrapper.init(getApplicationContext());
        }

    }

}

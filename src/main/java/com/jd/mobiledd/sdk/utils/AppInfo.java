package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.Serializable;

/**
 * The client facts sent with auth and user-info requests.
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String clientType = "android";
    public String clientVersion;
    public String osVersion;
    public String model;
    public String screen;
    public String mac;

    public static AppInfo getAppInfo(Context context) {
        AppInfo info = new AppInfo();
        info.clientVersion = getAppVersion(context);
        info.osVersion = getOsVersion();
        info.model = getDeviceModel();
        if (context != null) {
            info.screen = getScreenWidth(context) + "x" + getScreenHeight(context);
            info.mac = getMacAddress(context);
        }
        return info;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
}

package com.weltetia.cloud.jbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jd.smart.JDApplication;

import java.util.UUID;

/**
 * The device facts the drive sends with feedback and its requests; the device's UUID is made
 * once and kept.
 */
public class StatisticsReportUtil {

    public static synchronized String readDeviceUUID() {
        SharedPreferences prefs = JDApplication.getInstance().getSharedPreferences("jbox_device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static int getSoftwareVersionCode() {
        try {
            Context c = JDApplication.getInstance();
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPartener() {
        return "android";
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceScreen() {
        DisplayMetrics dm = JDApplication.getInstance().getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getNetworkTypeName() {
        if (!NetUtils.checkNetWork()) {
            return "none";
        }
        return NetUtils.isWifi() ? "wifi" : "mobile";
    }
}

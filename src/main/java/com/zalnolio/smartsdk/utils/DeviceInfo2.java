package com.zalnolio.smartsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.security.MessageDigest;

/**
 * The app's identity as the SDK reports it (app key from the manifest meta-data
 * "SMARTSDK_APPKEY", device id), with the overrides a test build may set.
 */
public class DeviceInfo2 {

    private static boolean debugMode = false;
    private static String packageNameOverride;
    private static String appKeyOverride;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setPackageNameOverride(String packageName) {
        packageNameOverride = packageName;
    }

    public static void setAppKeyOverride(String appKey) {
        appKeyOverride = appKey;
    }

    public static String hashMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getAppKey(Context context) {
        if (debugMode && appKeyOverride != null) {
            return appKeyOverride;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("SMARTSDK_APPKEY") != null) {
                return String.valueOf(info.metaData.get("SMARTSDK_APPKEY"));
            }
        } catch (Exception e) {
            SdkLog.error("getAppKey: " + e);
        }
        return "";
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

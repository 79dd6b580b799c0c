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

    public String getPackageName(Context context) {
        if (debugMode && packageNameOverride != null) {
            return packageNameOverride;
        }
        return context.getPackageName();
    }

    /** The device's id as the SDK names it to the broker: MD5 of the Android id and package. */
    public String getUuid(Context context) {
        return hashMd5(getDeviceId(context) + context.getPackageName());
    }

    /** A dotted IPv4 literal such as 127.0.0.1 (four numbers of 0 to 255). */
    public boolean isValidIpv4(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() == 0 || part.length() > 3 || !part.matches("[0-9]+")
                    || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** Big-endian int of the four bytes at offset, as the SDK's frames carry lengths. */
    public int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    public int bytesToInt(byte[] data, int offset) {
        return readInt(data, offset);
    }

    /** Big-endian short of the two bytes at offset, as the SDK's frames carry their type. */
    public short readShort(byte[] data, int offset) {
        return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
    }

    public short bytesToShort(byte[] data, int offset) {
        return readShort(data, offset);
    }
}

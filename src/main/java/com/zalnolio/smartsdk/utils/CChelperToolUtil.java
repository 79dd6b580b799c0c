package com.zalnolio.smartsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Shared state and helpers of the SDK: the app's signing fingerprint, the started flag, and
 * resource lookup by name (the SDK ships without an R class).
 */
public class CChelperToolUtil {

    private static String md5;
    private static boolean start;

    public static void setMd5(String value) {
        md5 = value;
    }

    public static void setStart(boolean started) {
        start = started;
    }

    /**
     * MD5 of the first signing certificate of the package, as upper-case hex; "" when unknown.
     */
    public static String getMd5FingerPrint(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            return toHex(MessageDigest.getInstance("MD5").digest(signature.toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Resource id of the app's resource named name of type type ("id", "string", "layout", ...).
     */
    public static int getResourceIdByType(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Base64 (no line breaks) of the text's bytes, as the SDK's messages carry JSON. */
    public static String Base64EncodeToString(String text) {
        return text == null ? "" : Base64EncodeToString(text.getBytes());
    }

    public static String Base64EncodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The text a message's Base64 field carries; null when it is not Base64. */
    public static String Base64DecodeToString(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

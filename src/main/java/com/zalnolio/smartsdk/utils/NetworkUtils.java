package com.zalnolio.smartsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's line and network as the device report names them; "" where the system does not
 * tell (or the app may not read it).
 */
public class NetworkUtils {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getDeviceId(Context context) {
        return new DeviceInfo2().getDeviceId(context);
    }

    /** "GSM", "CDMA", "SIP" or "NONE". */
    public static String getPhoneType(Context context) {
        switch (telephony(context).getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return "NONE";
        }
    }

    public static String getNetworkType(Context context) {
        return DeviceInfo.getNetworkType(context);
    }

    public static String getSimOperatorName(Context context) {
        String name = telephony(context).getSimOperatorName();
        return name == null ? "" : name;
    }

    public static String getPhoneNumber(Context context) {
        try {
            String number = telephony(context).getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }
}

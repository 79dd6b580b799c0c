package com.branoro.msmartsdk.common.utils;

import android.net.wifi.ScanResult;

/** The security of a Wi-Fi network; the ordinal is the encryption mode sent to a device. */
public enum WifiSecurityType {
    NONE, WEP, WPA, EAP;

    public static WifiSecurityType getScanResultSecurity(String capabilities) {
        if (capabilities == null) {
            return NONE;
        }
        if (capabilities.contains("WEP")) {
            return WEP;
        }
        if (capabilities.contains("EAP")) {
            return EAP;
        }
        if (capabilities.contains("PSK") || capabilities.contains("WPA")) {
            return WPA;
        }
        return NONE;
    }

    public static WifiSecurityType getScanResultSecurity(ScanResult result) {
        return getScanResultSecurity(result == null ? null : result.capabilities);
    }
}

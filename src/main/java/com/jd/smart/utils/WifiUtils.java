package com.jd.smart.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.jd.smart.JDApplication;

import java.util.List;

/** Looks up the phone's saved Wi-Fi networks. */
public class WifiUtils {

    /** The saved network of that name (quoted or not), or null. */
    public static WifiConfiguration findConfiguration(String ssid) {
        if (ssid == null) {
            return null;
        }
        WifiManager wifi = (WifiManager) JDApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifi == null ? null : wifi.getConfiguredNetworks();
        if (list == null) {
            return null;
        }
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration c : list) {
            if (quoted.equals(c.SSID) || ssid.equals(c.SSID)) {
                return c;
            }
        }
        return null;
    }
}

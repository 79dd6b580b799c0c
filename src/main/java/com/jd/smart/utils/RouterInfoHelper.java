package com.jd.smart.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** Reads the current Wi-Fi network from the system's Wi-Fi service. */
public class RouterInfoHelper {

    public static RouterInfo getRouterInfo(Context context) {
        RouterInfo info = new RouterInfo();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return info;
        }
        WifiInfo connection = wifi.getConnectionInfo();
        if (connection != null) {
            String ssid = connection.getSSID() == null ? "" : connection.getSSID();
            info.ssid = ssid;
            info.ssidShow = ssid.replace("\"", "");
            info.bssid = connection.getBSSID() == null ? "" : connection.getBSSID();
            info.rssi = connection.getRssi();
        }
        return info;
    }
}

package com.jd.smart.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The Wi-Fi network the phone is on, with its band ("2.4G" or "5G", from the frequency). */
public class WifiUtil {

    public static class CurrentWifi {
        public String ssid = "";
        public String band = "";
        public int frequency;
    }

    public static CurrentWifi getCurrentWifi(Context context) {
        CurrentWifi wifi = new CurrentWifi();
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        if (info == null) {
            return wifi;
        }
        wifi.ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        wifi.frequency = info.getFrequency();
        if (wifi.frequency >= 4900) {
            wifi.band = "5G";
        } else if (wifi.frequency > 0) {
            wifi.band = "2.4G";
        }
        return wifi;
    }
}

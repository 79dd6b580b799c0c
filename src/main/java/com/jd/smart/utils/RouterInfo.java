package com.jd.smart.utils;

/** The Wi-Fi network the phone is on, as reported with each device configuration. */
public class RouterInfo {
    public String ssid = "";
    public String ssidShow = "";
    public String bssid = "";
    public String brand = "";
    public String model = "";
    public String version = "";
    public int rssi;
    public int connCount;
}

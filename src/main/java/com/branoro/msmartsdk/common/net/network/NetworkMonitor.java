package com.branoro.msmartsdk.common.net.network;

import android.content.Context;

/** Holds the SDK's Wi-Fi monitor once the SDK was started with a context. */
public class NetworkMonitor {
    private static final NetworkMonitor instance = new NetworkMonitor();
    private WifiMonitor wifiMonitor;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public synchronized void startMonitoring(Context context) {
        if (wifiMonitor == null) {
            wifiMonitor = new WifiMonitor(context);
        }
    }

    public synchronized WifiMonitor getWifiMonitor() {
        return wifiMonitor;
    }
}

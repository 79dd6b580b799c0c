package com.branoro.msmartsdk.common.net.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The phone's Wi-Fi through the system service: state, scans and joining a network. */
public class WifiMonitor {

    public enum SecurityType {
        NONE, WEP, WPA
    }

    private final Context context;
    private final WifiManager wifiManager;

    public WifiMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean enableWifi() {
        return wifiManager != null && (wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true));
    }

    public boolean disableWifi() {
        return wifiManager != null && wifiManager.setWifiEnabled(false);
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public WifiInfo getConnectWifiInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public List<ScanResult> getScanResultList() {
        List<ScanResult> list = wifiManager == null ? null : wifiManager.getScanResults();
        return list == null ? new ArrayList<ScanResult>() : list;
    }

    public boolean startScanWifiAccessPoint() {
        return wifiManager != null && wifiManager.startScan();
    }

    public SecurityType parseCapability(String capabilities) {
        if (capabilities == null) {
            return SecurityType.NONE;
        }
        if (capabilities.contains("WEP")) {
            return SecurityType.WEP;
        }
        if (capabilities.contains("PSK") || capabilities.contains("WPA")) {
            return SecurityType.WPA;
        }
        return SecurityType.NONE;
    }

    /** Joins the network (password in extras "password"); the network id, or -1 when it cannot be added. */
    public int connectWifiAccessPoint(String ssid, SecurityType type, Bundle extras) {
        if (wifiManager == null || ssid == null) {
            return -1;
        }
        String password = extras == null ? null : extras.getString("password");
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + ssid + "\"";
        if (type == SecurityType.WPA) {
            conf.preSharedKey = "\"" + password + "\"";
        } else if (type == SecurityType.WEP) {
            conf.wepKeys[0] = "\"" + password + "\"";
            conf.wepTxKeyIndex = 0;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int id = wifiManager.addNetwork(conf);
        if (id == -1) {
            return -1;
        }
        wifiManager.disconnect();
        wifiManager.enableNetwork(id, true);
        wifiManager.reconnect();
        return id;
    }
}

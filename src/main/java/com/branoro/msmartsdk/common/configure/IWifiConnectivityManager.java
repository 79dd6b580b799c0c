package com.branoro.msmartsdk.common.configure;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.ScanResultFilter;

/** The SDK-wide Wi-Fi manager over IWifiConnectivity: repeated scans with a filter, connecting. */
public interface IWifiConnectivityManager extends IRelease, IReset {
    WifiInfo getConnectWifiInfo();

    void getConnectedScanResult(RequestCallback<ScanResult> callBack);

    boolean isScanResultEncrypt(ScanResult result);

    boolean isPasswordConformToTheFormat(ScanResult result, String password);

    boolean isWifiConnected();

    boolean isWifiEnabled();

    void releaseMulticastLock();

    void requestMulticastLock();

    void setWifiEnabled(boolean enable, RequestCallback<Void> callback);

    void startScan(RequestCallback<Bundle> callBack, int times, ScanResultFilter filter);

    void stopScan();

    void connect(String ssid, String password, String capabilities, boolean forceConnect, RequestCallback<Bundle> callBack);
}

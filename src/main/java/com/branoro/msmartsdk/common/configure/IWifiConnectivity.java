package com.branoro.msmartsdk.common.configure;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

import java.util.List;

/** The phone's Wi-Fi as the SDK uses it: scan, join an access point, multicast lock. */
public interface IWifiConnectivity extends IRelease, IReset {
    void connectAP(String ssid, String password, String capabilities, boolean isVerificationPWFormat, RequestCallback<Bundle> callback);

    WifiInfo getConnectInfo();

    void getScanResult(RequestCallback<List<ScanResult>> callback);

    boolean isPasswordConformToTheFormat(ScanResult config, String password);

    boolean isScanResultEncrypt(ScanResult scanResult);

    boolean isWifiConnected();

    boolean isWifiEnabled();

    void releaseMulticastLock();

    void requestMulticastLock();

    void setWifiEnabled(boolean enabled, RequestCallback<Void> callback);
}

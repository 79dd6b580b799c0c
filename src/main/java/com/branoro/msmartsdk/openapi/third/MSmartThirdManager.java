package com.branoro.msmartsdk.openapi.third;

import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

/**
 * What a third-party app does with the vendor's appliances: read a QR code, get the model and an
 * access token from the vendor cloud, put a device on the home Wi-Fi (through its own access
 * point, or by multicast for MSC devices), activate and bind it.
 */
public interface MSmartThirdManager {
    void activeDevice(String accessToken, String qrCode, MSmartMapListener activeDeviceCallback);

    void activeDeviceBySN(String accessToken, String sn, MSmartMapListener activeDeviceBySNCallback);

    void bindDevice(String accessToken, String ssid, String wifiPasswd, String qrCode, String sn,
                    MSmartMapListener bindDeviceCallBack, MSmartStatusNotifyListener notifyListener);

    void configureDevice(String accessToken, String ssid, String wifiPasswd, String qrCode,
                         MSmartMapListener configureDeviceCallBack, MSmartStatusNotifyListener notifyListener);

    void configureMscDevice(String deviceSsid, String ssid, String wifiPassword, String wifiBSSID,
                            MSmartMapListener configureMscDeviceCallback, MSmartStatusNotifyListener notifyListener);

    /** 6116 one-type AP code, 6117 one-type MSC code, 6102 MSC code, 6101 AP code, 1002 no code. */
    int getConfigureTypeByQRCode(String qrCode);

    String getModeByQRCode(String qrCode);

    String getQRCodeFromSSID(String ssid);

    String getSSIDFromQRCode(String qrCode);

    void requestModel(String qrCode, String accessToken, MSmartMapListener requestModelCallBack);

    void requestToken(String thirdUid, MSmartMapListener requestTokenCallBack);

    void startScanWifiList(MSmartListListener scanWifiListCallBack);

    void stopBindDevice(MSmartListener callBack);

    void stopConfigureMscDevice();

    void stopScanWifiList();
}

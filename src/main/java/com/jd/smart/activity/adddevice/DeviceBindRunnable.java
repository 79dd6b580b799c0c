/*
 * Starts device networking through the MSmart SDK with the activity's token, Wi-Fi credentials and
 * QR code, choosing the call by Android version. Results come back through the activity's
 * mapListener or the listener classes created here.
 */
package com.jd.smart.activity.adddevice;

import android.os.Build;
import android.text.TextUtils;

import com.branoro.msmartsdk.openapi.MSmartSDK;

class DeviceBindRunnable implements Runnable {
    final Step21Activity activity;
    final String deviceName;

    DeviceBindRunnable(Step21Activity step21Activity, String s) {
        activity = step21Activity;
        deviceName = s;
    }

    @Override
    public void run() {
        // Below Android M (API 23) bindDevice is used. When mideaSsidPrefix is empty the home
        // Wi-Fi name is passed as the SSID, otherwise deviceWifiName. On API 23 and up
        // configureDevice is called with the home Wi-Fi name instead, and the device name is not
        // sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            MSmartSDK.getInstance()
                    .getThirdManager()
                    .bindDevice(activity.mideaAccessToken,
                            TextUtils.isEmpty(activity.mideaSsidPrefix) ? activity.wifiName : activity.deviceWifiName,
                            activity.wifiPassword,
                            activity.qrCode,
                            deviceName,
                            activity.mapListener
                            , new BindStatusListener(this)
                    );
        } else {

            activity.showDebugToast(activity.deviceWifiName
                    + "   "
                    + activity.wifiPassword + "");

            MSmartSDK.getInstance().getThirdManager()
                    .configureDevice(activity.mideaAccessToken, activity.wifiName, activity.wifiPassword,
                            activity.qrCode
                            , new ConfigResultListener(this)
                            , new ConfigStatusListener(this));
        }
    }
}

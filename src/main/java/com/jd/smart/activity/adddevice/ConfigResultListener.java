/*
 * Result listener for configureDevice. On success it reconnects the phone to the saved network
 * named deviceWifiName, marks the device activated, and forwards the result map to the activity's
 * own mapListener on the UI thread; errors are only logged.
 */
package com.jd.smart.activity.adddevice;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

class ConfigResultListener implements MSmartMapListener {

    final DeviceBindRunnable owner;

    ConfigResultListener(DeviceBindRunnable deviceBindRunnable) {
        owner = deviceBindRunnable;
    }

    @Override
    public void onComplete(final Map<String, Object> map) {
        Log.i(owner.activity.className, "配置设备入网成功");
        owner.activity.showDebugToast("");
        WifiConfiguration wifiConfiguration = owner.activity.findWifiConfiguration(owner.activity.deviceWifiName);
        if (wifiConfiguration != null) {
            // Passing true asks WifiManager to connect to this network and disable the other
            // configured networks.
            owner.activity.wifiManager.enableNetwork(wifiConfiguration.networkId, true);
        }
        owner.activity.mideaActivated = true;
        // the configured device is listed to be bound, as bindDevice's discovery listener lists it
        owner.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.activity.mapListener.onComplete(map);
            }
        });
    }

    @Override
    public void onError(int errorCode, String s) {
        Log.e(owner.activity.className, "" + errorCode + ", errorMsg: " + s);

    }
}

/*
 * Handles a tap on one scanned BLE device row. It checks that Bluetooth is on and accepts the
 * device only if its advertisement has a manufacturer-specific record. It then stores a name
 * derived from that record's bytes in pendingAddress and asks the activity's BLE connection to
 * connect to the device address.
 */
package com.jd.smart.activity.ble;

import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.utils.HexUtils;
import com.jd.smart.view.progressbar.CircularProgressBar;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.xtremeprog.sdk.ble.AdRecord;
import com.xtremeprog.sdk.ble.BluetoothLeDevice;

class BleDeviceClickListener implements View.OnClickListener {
    final BleListReceiver host;
    final BluetoothLeDevice device;
    final CircularProgressBar progressBar;

    BleDeviceClickListener(BleListReceiver host, BluetoothLeDevice device, CircularProgressBar progressBar) {
        this.host = host;
        this.device = device;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View view) {
        MobJaAgentProxy.onEvent(host.activity.activity, "JDweilink_201506253|11");
        // When checkBluetoothEnabled returns false nothing else happens, apart from the analytics
        // event already sent.
        if (host.activity.checkBluetoothEnabled()) {
            boolean isSupported = false;
            // a manufacturer-specific record (type 0xff) marks a supported device
            for (AdRecord adRecord : device.b().a()) {
                if (adRecord.c() == 0xff) {
                    isSupported = true;
                    // The record's payload bytes are turned into a hex string and passed to
                    // extractDeviceName. Because of the break, only the first matching record is
                    // used.
                    host.activity.pendingAddress = host.activity.extractDeviceName(HexUtils.bytesToHex(adRecord.a(), adRecord.a().length));
                    break;
                }
            }
            if (isSupported) {
                progressBar.setVisibility(View.VISIBLE);
                // Without a BLE client nothing is connected, yet the progress bar stays visible.
                if (host.activity.bleConnection != null) {
                    host.activity.bleConnection.b();
                    // The connecting line is added to the log only when d returns true for the
                    // device's address.
                    if (host.activity.bleConnection.d(this.device.e().getAddress())) {
                        host.activity.logView.append("正在连接" + this.device.e().getAddress() + "\n");
                    }
                }
            } else {
                JDBaseActivity.showToast("此设备不符合Acme协议");
            }
        }
    }
}

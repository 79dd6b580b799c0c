/*
 * Broadcast receiver that routes each known intent action to one BleScanActivity method. It
 * handles Bluetooth adapter state changes and the BLE library's device-found, GATT connect and
 * disconnect, service-discovered and characteristic-write events. It also handles the F0 sendback
 * and JoyLink value broadcasts and two error broadcasts. Unlisted actions are ignored, and the
 * intent itself is forwarded to the handlers that take one.
 */
package com.jd.smart.activity.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BleScanReceiver extends BroadcastReceiver {
    final BleScanActivity activity;

    BleScanReceiver(BleScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            activity.onBleStateChanged(intent);
        } else if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
            activity.onDeviceFound(intent);
        } else if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
            activity.onConnectSuccess();
        } else if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
            activity.onConnectLost();
        } else if ("com.xtremeprog.sdk.ble.service_discovered".equals(action)) {
            activity.onBleServiceDiscovered(intent);
        } else if ("com.xtremeprog.sdk.ble.characteristic_write".equals(action)) {
            activity.onDataSent(intent);
        } else if ("com.example.bluetooth.le.ACTION_F0_SENDBACK".equals(action)) {
            activity.onF0Response(intent);
        } else if ("com.jd.smart.ble.JDSmart_JoyLink_Ble_Value".equals(action)) {
            activity.onDataReceived(intent);
        } else if ("com.xtremeprog.sdk.ble.not_supported".equals(action)) {
            activity.onScanFinishedUi();
        } else if ("com.xtremeprog.sdk.ble.no_bt_adapter".equals(action)) {
            activity.onConnectTimeoutUi();
        }
    }
}

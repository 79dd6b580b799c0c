/*
 * Forwards BLE broadcasts to BleLinkActivity. Each known action (device found, GATT connect and
 * disconnect, services discovered, characteristic write, and a data-value broadcast) goes to one
 * callback with the whole intent; any other action is only logged.
 */
package com.jd.smart.activity.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.smart.log.JdLog;

class BleLinkReceiver extends BroadcastReceiver {
    final BleLinkActivity activity;
    
    BleLinkReceiver(BleLinkActivity bleLinkActivity) {
        super();
        activity = bleLinkActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        JdLog.logAndPersist("BleLinkActivity", " action = " + action);
        // The constant is the receiver of equals, so a null action matches no branch and is only
        // logged.
        if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
            activity.onDeviceFound(intent);
        } else if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
            activity.onGattConnected(intent);
        } else if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
            activity.onGattDisconnected(intent);
        } else if ("com.xtremeprog.sdk.ble.service_discovered".equals(action)) {
            activity.onServicesDiscovered(intent);
        } else if ("com.xtremeprog.sdk.ble.characteristic_write".equals(action)) {
            activity.onWriteSuccess(intent);
        } else if ("com.jd.smart.ble.JDSmart_JoyLink_Ble_Value".equals(action)) {
            activity.onDataReceived(intent);
        }
    }
}

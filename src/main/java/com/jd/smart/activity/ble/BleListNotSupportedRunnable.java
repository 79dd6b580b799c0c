/*
 * Runnable that BleListReceiver posts to the UI thread when BLE is not supported. It shows a short
 * toast and then calls onBackPressed on the activity held by the receiver.
 */
package com.jd.smart.activity.ble;

import android.widget.Toast;

class BleListNotSupportedRunnable implements Runnable {
    final BleListReceiver receiver;

    BleListNotSupportedRunnable(BleListReceiver bleListReceiver) {
        super();
        receiver = bleListReceiver;
    }

    @Override
    public void run() {
        Toast.makeText(receiver.activity, "Ble not support", Toast.LENGTH_SHORT).show();
        receiver.activity.onBackPressed();
    }
}

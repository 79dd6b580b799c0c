/*
 * Runnable that shows a "No bluetooth adapter" toast and then leaves the list screen through back
 * handling.
 */
package com.jd.smart.activity.ble;

import android.widget.Toast;

class NoAdapterRunnable implements Runnable {
    final BleListReceiver host;
    NoAdapterRunnable(BleListReceiver host) {
        this.host = host;
    }

    @Override
    public void run() {
        Toast.makeText(host.activity, "No bluetooth adapter", Toast.LENGTH_SHORT).show();
        host.activity.onBackPressed();
    }
}

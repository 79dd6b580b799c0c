/*
 * Runnable that shows a "No bluetooth adapter" toast and then runs BleScanActivity.onBackPressed,
 * in that order.
 */
package com.jd.smart.activity.ble;

import com.jd.smart.JDBaseActivity;

class NoBluetoothAdapterRunnable implements Runnable {
    final BleScanActivity activity;

    NoBluetoothAdapterRunnable(BleScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JDBaseActivity.showToast("No bluetooth adapter");
        activity.onBackPressed();
    }
}

/*
 * Runnable that shows a "Ble not support" toast and then runs BleScanActivity.onBackPressed, in
 * that order.
 */
package com.jd.smart.activity.ble;

import com.jd.smart.JDBaseActivity;

class BleNotSupportedRunnable implements Runnable {
    final BleScanActivity activity;

    BleNotSupportedRunnable(BleScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JDBaseActivity.showToast("Ble not support");
        activity.onBackPressed();
    }
}

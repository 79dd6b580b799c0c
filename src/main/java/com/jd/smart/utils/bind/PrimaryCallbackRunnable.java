/*
 * Runnable that calls onStart on the given scan listener when run; the DeviceScanner reference is
 * stored but not read in run.
 */
package com.jd.smart.utils.bind;

class PrimaryCallbackRunnable implements Runnable {
    final DeviceScanner owner;
    final DeviceScanListener callback;

    PrimaryCallbackRunnable(DeviceScanner owner, DeviceScanListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onStart();
    }
}

/*
 * Runnable that calls onStop on the given scan listener when run; the DeviceScanner reference is
 * stored but not read in run.
 */
package com.jd.smart.utils.bind;

class SecondaryCallbackRunnable implements Runnable {
    final DeviceScanner owner;
    final DeviceScanListener callback;

    SecondaryCallbackRunnable(DeviceScanner owner, DeviceScanListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onStop();
    }
}

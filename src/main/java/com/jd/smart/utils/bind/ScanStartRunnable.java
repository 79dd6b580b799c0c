/*
 * Posted by DeviceScanner to the UI thread to call the listener's onStart before a probe scan
 * begins; the listener must not be null.
 */
package com.jd.smart.utils.bind;

class ScanStartRunnable implements Runnable {
    final DeviceScanner manager;
    final DeviceScanListener listener;

    ScanStartRunnable(DeviceScanner manager, DeviceScanListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStart();
    }
}

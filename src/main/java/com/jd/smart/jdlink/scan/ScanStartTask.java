/*
 * Posted to the UI thread on each scan() call to report onScanStart to the listener.
 */
package com.jd.smart.jdlink.scan;

class ScanStartTask implements Runnable{
    final TimerDeviceScanner owner;
    final DeviceScanner.ScanListener listener;

    ScanStartTask(TimerDeviceScanner owner, DeviceScanner.ScanListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onScanStart();
    }
}

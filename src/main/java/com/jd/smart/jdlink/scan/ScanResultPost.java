/*
 * Delivers one scan round's parsed device list to the listener on the UI thread.
 */
package com.jd.smart.jdlink.scan;

import java.util.List;

class ScanResultPost implements Runnable {
    final ScanTimerTask task;
    final List devices;

    ScanResultPost(ScanTimerTask task, List devices) {
        this.task = task;
        this.devices = devices;
    }

    @Override
    public void run() {
        task.listener.onDevicesFound(devices);
    }
}

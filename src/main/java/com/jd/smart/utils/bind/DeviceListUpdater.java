/*
 * Runnable that DeviceScanTask posts to the UI thread to pass the parsed device list to its
 * listener's onDevicesFound.
 */
package com.jd.smart.utils.bind;

import java.util.List;

class DeviceListUpdater implements Runnable {

    final DeviceScanTask owner;
    final List devices;

    DeviceListUpdater(DeviceScanTask owner, List devices) {
        this.owner = owner;
        this.devices = devices;
    }

    @Override
    public void run() {
        owner.callback.onDevicesFound(devices);
    }
}

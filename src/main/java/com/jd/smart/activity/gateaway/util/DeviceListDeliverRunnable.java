/*
 * Runnable posted to the UI thread that hands one round's parsed device list to the poll task's
 * callback.
 */
package com.jd.smart.activity.gateaway.util;

import java.util.List;

// 列表传递消息
class DeviceListDeliverRunnable implements Runnable {

    final PollTask task;
    final List devices;

    DeviceListDeliverRunnable(PollTask task, List devices) {
        this.task = task;
        this.devices = devices;
    }

    @Override
    public void run() {
        task.callback.onResult(devices);
    }
}

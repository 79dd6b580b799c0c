/*
 * UI-thread runnable that calls the callback's onStart when polling begins; it also holds the
 * poller.
 */
package com.jd.smart.activity.gateaway.util;

// 启动轮询的消息
class PollStartRunnable implements Runnable {

    final DeviceCache poller;
    final DeviceListCallback callback;

    PollStartRunnable(DeviceCache poller, DeviceListCallback callback) {
        this.poller = poller;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onStart();
    }
}

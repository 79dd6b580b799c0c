/*
 * Tracker callback that NotificationService registers for order 1. On success it unregisters
 * itself and starts the connection through startWithPin with pendingPin. On failure it does the
 * same only when retried is true; with retried false it does nothing and stays registered.
 */
package com.jd.mobiledd.sdk.core;

import com.jd.mobiledd.sdk.core.task.TrackerManager;
import com.jd.mobiledd.sdk.utils.Logger2;

final class TrackListener implements TrackerManager.TrackerCallback {
    final NotificationService service;

    TrackListener(NotificationService service) {
        this.service = service;
    }

    @Override
    public final void onTrackSuccess() {

        Logger2.info(NotificationService.TAG, "trackSuccess() >>> track successful, time to make the connection with brand new host and port");

        // 探测成功，移除监听
        this.service.tracker.removeListener(this.service.trackCallback);

        // 使用探测到的网关地址和端口连接
        this.service.startWithPin(this.service.pendingPin);
    }

    @Override
    public final void onTrackFailed(boolean retried) {

        if (retried) {
            Logger2.info(
                    NotificationService.TAG,
                    "trackFail(boolean retried) >>> retried, but still failed! So, make the connection with previous host and port");

            Logger2.info(
                    NotificationService.TAG,
                    "trackFail(boolean retried) >>> if make connection with previous host and port failed, customer will not connect anymore. maybe next time");

            // 探测网关地址和端口失败，移除监听
            this.service.tracker.removeListener(this.service.trackCallback);

            // 使用上次使用成功的网关地址和端口连接
            this.service.startWithPin(this.service.pendingPin);
            // startWithPin still connects with the previously stored hosts, or with the defaults
            // if none are stored.
            return;
        }
    }
}

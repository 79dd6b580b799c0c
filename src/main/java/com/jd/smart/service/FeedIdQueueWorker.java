/*
 * A long-running background loop that takes feed ids from the service queue one at a time and
 * looks each one up in the connected-device cache. For a cached device it posts message 10 to the
 * service handler, which then loads the device's details. Ids with no connected device are dropped
 * without a message.
 */
package com.jd.smart.service;

import android.os.Message;

import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.utils.LanDeviceCache;
import com.jd.smart.log.JdLog;

class FeedIdQueueWorker extends AsyncTaskCompat<Void, Void, Void> {
    final DeviceDetailService service;

    FeedIdQueueWorker(DeviceDetailService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // resolving is a plain field with no lock; take() blocks, so onDestroy also interrupts the
        // task, which ends the loop.
        while (service.resolving) {
            try {
                String feedId = service.feedIdQueue.take();
                LanDevice lanDevice = LanDeviceCache.findConnectedDevice(feedId);
                if (lanDevice != null) {
                    JdLog.logAndPersist("DeviceDetailService", "take a feed_id = " + feedId);
                    // feedid is set on the cached object before it is sent, because message 10
                    // reads lanDevice.feedid.
                    lanDevice.feedid = feedId;
                    Message msg = service.handler.obtainMessage(10);
                    msg.obj = lanDevice;
                    service.handler.sendMessage(msg);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt, such as cancel(true) from onDestroy, restores the flag and leaves
                // the loop at once instead of calling take() again.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return null;
    }
}

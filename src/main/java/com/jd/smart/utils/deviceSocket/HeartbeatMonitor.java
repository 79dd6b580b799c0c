/*
 * Runs on the service Handler as the connection watchdog: on ack timeout it queues
 * LongConnectExitTask, on a write left unanswered for 5000 ms it calls scheduleReconnect, and
 * otherwise it sends a heartbeat when idle and reposts itself.
 */
package com.jd.smart.utils.deviceSocket;

class HeartbeatMonitor implements Runnable {
    final DeviceService service;

    HeartbeatMonitor(DeviceService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        if (service.waitingAck && System.currentTimeMillis() - service.subscribeTime >= service.snapshotTimeout) {
            SocketExecutor.execute(new LongConnectExitTask(this));
        } else if (service.awaitingReply && System.currentTimeMillis() - service.lastWriteTime >= 5000) {
            service.scheduleReconnect();
        } else {
            if (System.currentTimeMillis() - service.lastSendTime >= service.heartbeatInterval) {
                SocketExecutor.execute(new HeartbeatSendTask(this));
            }
            // Only this branch reposts; after the other two, the watchdog runs again only when a
            // later write or auth_resp posts it.
            service.handler.postDelayed(this, service.heartbeatInterval);
        }
    }
}

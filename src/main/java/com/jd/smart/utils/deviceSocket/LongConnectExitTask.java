/*
 * Ends the long connection after an ack timeout: it cancels the watchdog, stops the reader, closes
 * the socket and marks auth as required and the wait as over. It queues no reconnect itself.
 */
package com.jd.smart.utils.deviceSocket;

import com.jd.smart.log.JdLog;

class LongConnectExitTask implements Runnable {
    final HeartbeatMonitor monitor;

    LongConnectExitTask(HeartbeatMonitor monitor1) {
        monitor = monitor1;
    }

    @Override
    public void run() {
        monitor.service.handler.removeCallbacks(monitor.service.heartbeatTask);
        monitor.service.reader.stop();
        monitor.service.closeSocket(monitor.service.socket);
        monitor.service.authRequired = true;
        monitor.service.waitingAck = false;
        JdLog.logAndPersist("DeviceService", "退出长连接");
    }
}

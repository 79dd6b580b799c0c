/*
 * Sends one heartbeat from an executor thread; if the write fails, it cancels the watchdog, stops
 * the reader, closes the socket and queues restartTask for a new connection.
 */
package com.jd.smart.utils.deviceSocket;

class HeartbeatSendTask implements Runnable {
    final HeartbeatMonitor monitor;

    HeartbeatSendTask(HeartbeatMonitor monitor1) {
        monitor = monitor1;
    }

    @Override
    public void run() {
        String body = monitor.service.buildFeedMessage("", "heartbeat");
        if (!monitor.service.sendMessage(body)) {
            monitor.service.handler.removeCallbacks(monitor.service.heartbeatTask);
            monitor.service.reader.stop();
            monitor.service.closeSocket(monitor.service.socket);
            SocketExecutor.execute(monitor.service.restartTask);
        }
    }
}

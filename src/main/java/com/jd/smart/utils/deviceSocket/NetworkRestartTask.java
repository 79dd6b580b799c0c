/*
 * Rebuilds the connection only when NetworkUtils reports a network change: it resets the auth and
 * wait flags, cancels the watchdog, stops any reader, closes the socket and queues restartTask.
 * With no change it does nothing.
 */
package com.jd.smart.utils.deviceSocket;

import com.jd.smart.log.JdLog;
import com.jd.smart.utils.NetworkUtils;

class NetworkRestartTask implements Runnable {
    final DeviceService service;

    NetworkRestartTask(DeviceService service1) {
        service = service1;
    }

    @Override
    public void run() {
        if (NetworkUtils.isNetworkChanged(service)) {
            service.authRequired = true;
            service.waitingAck = false;
            service.awaitingReply = false;
            service.handler.removeCallbacks(service.heartbeatTask);
            if (service.reader != null)
                service.reader.stop();
            service.closeSocket(service.socket);
            JdLog.logAndPersist("DeviceService","网络原因重启服务后");
            SocketExecutor.execute(service.restartTask);
        }
    }
}

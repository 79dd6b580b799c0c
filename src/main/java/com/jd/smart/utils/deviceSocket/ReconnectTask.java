/*
 * Opens a new connection with seq reset to 100 and the reply watch cleared beforehand.
 */
package com.jd.smart.utils.deviceSocket;

class ReconnectTask implements Runnable {
    final DeviceService service;

    ReconnectTask(DeviceService service1) {
        service = service1;
    }

    @Override
    public void run() {
        service.seq = 100;
        service.awaitingReply = false;
        service.connect();
    }
}

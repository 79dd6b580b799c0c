package com.jd.mobiledd.sdk.core.net;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the first received packet that its filter accepts (the answer to a request sent
 * after it was created).
 */
public class ResponseWaiter {

    private final PacketFilter filter;
    private final TcpConnection connection;
    private final LinkedBlockingQueue<String> packets = new LinkedBlockingQueue<String>();

    ResponseWaiter(TcpConnection connection, PacketFilter filter) {
        this.connection = connection;
        this.filter = filter;
    }

    /** Called by the connection with each packet received. */
    void offer(String packet) {
        if (filter == null || filter.accept(packet)) {
            packets.offer(packet);
        }
    }

    /** The accepted packet, or null when none came within timeoutMillis. */
    public String waitForResponse(long timeoutMillis) {
        try {
            return packets.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void cancel() {
        connection.removeResponseWaiter(this);
    }
}

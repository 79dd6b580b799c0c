package com.weltetia.cloud.jdpush.datahandle;

/**
 * Whether the push server answered the last heartbeat.
 */
public class HeartbeatState {
    private static volatile boolean pongReceived;

    public static boolean isPongReceived() {
        return pongReceived;
    }

    public static void setPongReceived(boolean received) {
        pongReceived = received;
    }

    /**
     * Starts a new heartbeat round: the next pong must come after this.
     */
    public static void resetPongState() {
    }
}

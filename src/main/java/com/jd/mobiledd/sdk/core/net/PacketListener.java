package com.jd.mobiledd.sdk.core.net;

/**
 * Hears the packets of the chat connection: those received (onPacketReceived) and, as a close
 * listener, those sent (processPacket2). A listener implements the one it is added for.
 */
public interface PacketListener {

    default void onPacketReceived(String packet) {
    }

    default void processPacket2(String packet) {
    }
}

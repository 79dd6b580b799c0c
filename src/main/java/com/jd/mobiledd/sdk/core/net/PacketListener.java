package com.jd.mobiledd.sdk.core.net;

/**
 * Hears the packets of the chat connection: those received (onPacketReceived) and, as a send
 * listener, those sent (onPacketSent). A listener implements the one it is added for.
 */
public interface PacketListener {

    default void onPacketReceived(String packet) {
    }

    default void onPacketSent(String packet) {
    }
}

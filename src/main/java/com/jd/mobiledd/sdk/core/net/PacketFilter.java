package com.jd.mobiledd.sdk.core.net;

/**
 * Picks the packet a ResponseWaiter waits for.
 */
public interface PacketFilter {

    boolean accept(String packet);
}

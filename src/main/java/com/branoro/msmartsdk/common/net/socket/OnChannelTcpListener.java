package com.branoro.msmartsdk.common.net.socket;

/** A device's TCP channel came up or went down. */
public interface OnChannelTcpListener {
    void onConnected(String sn, String ip, int port);

    void onDisconnected(String sn, String ip, int port);
}

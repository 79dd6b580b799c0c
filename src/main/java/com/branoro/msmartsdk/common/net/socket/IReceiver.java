package com.branoro.msmartsdk.common.net.socket;

/** Takes the bytes a channel received; returns how many it used (negative: error). */
public interface IReceiver {
    int onReceive(byte[] message);
}

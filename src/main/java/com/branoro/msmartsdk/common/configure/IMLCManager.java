package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.net.RequestCallback;

/** Sends the home network to an MSC device by multicast packet lengths. */
public interface IMLCManager {
    void startSendMulticast(String ssid, String password, byte[] randomCode, RequestCallback<Void> callback);

    void stopSendMulticast();
}

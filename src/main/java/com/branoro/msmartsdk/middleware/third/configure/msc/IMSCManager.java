package com.branoro.msmartsdk.middleware.third.configure.msc;

import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/** Multicast configuration of MSC devices. */
public interface IMSCManager extends IReset {
    void startSendMulticast(String ssid, String password, String uapSign, RequestCallback<Void> callBack);

    void stopSendMulticast();
}

package com.zalnolio.smartsdk;

import android.os.Bundle;
import android.os.Message;

import com.zalnolio.smartsdk.network.RsaCertRequestThread.RsaCertRequestCallback;

/**
 * Turns cert-request callbacks into messages on manager.handler5, so the work runs on that
 * handler's thread.
 */
class BrokerConnectCallback implements RsaCertRequestCallback {
    final SmartSdkManager manager;
    private final String serverIp;
    private final int port;

    BrokerConnectCallback(SmartSdkManager manager, String serverIp, int port) {
        this.manager = manager;
        this.serverIp = serverIp;
        this.port = port;
    }

    @Override
    public void onConnectRequest() {
        // What 12 means is set by handler5. The "serverIp" and "port" keys must match what it
        // reads.
        Message mesg = Message.obtain(manager.handler5, 12);
        Bundle data = new Bundle();
        data.putString("serverIp", serverIp);
        data.putInt("port", port);
        mesg.setData(data);
        mesg.sendToTarget();
    }

    @Override
    public void onDisconnectRequest() {
        // Message 13 carries no data.
        Message.obtain(manager.handler5, 13)
                .sendToTarget();
    }
}

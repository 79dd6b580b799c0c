/*
 * Turns BrokerClient messages into listener calls on this handler's thread. 0 calls onConnected, 1
 * calls onConnectionLost, 2 calls onError, and 4 calls onDataReceived with the JSON string from
 * obj. Each is skipped when no listener is set.
 */
package com.zalnolio.smartsdk.broker;

import android.os.Handler;
import android.os.Message;

class BrokerMessageHandler extends Handler {
    final BrokerClient client;

    BrokerMessageHandler(BrokerClient client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Once client.terminated is set, a lost connection is no longer reported.
                if (client.listener != null
                        && (!client.terminated)) {
                    client.listener.onConnectionLost();
                }
                break;
            case 0:
                if (client.listener != null) {
                    client.listener.onConnected();
                }
                break;
            case 2:
                if (client.listener != null) {
                    client.listener.onError();
                }
                break;
            case 4:
                if (client.listener != null) {
                    String jsonData = (String) msg.obj;
                    client.listener.onDataReceived(jsonData);
                }
            default:
                break;
        }
    }
}

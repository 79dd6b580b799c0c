/*
 * Handles BrokerManager's timeout. Message 0 becomes status 1 through dispatchStatusFromHandler,
 * which notifies the listener and releases the session. Other messages are ignored.
 */
package com.zalnolio.smartsdk.broker;

import android.os.Handler;
import android.os.Message;

class BrokerManagerHandler extends Handler {
    final BrokerManager manager;

    BrokerManagerHandler(BrokerManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                manager.dispatchStatusFromHandler(1);
                break;

            default:
                break;
        }
    }
}

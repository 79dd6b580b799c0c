package com.zalnolio.smartsdk;

import android.content.Context;

import com.zalnolio.smartsdk.network.PollingConnectionThread;
import com.zalnolio.smartsdk.utils.Logger;

/**
 * Shared teardown for a session: stop the heartbeat, then close the connection.
 */
public abstract class SessionBase {
    public TcpConnection connection;
    protected Logger logger = Logger.getInstance();
    protected PollingConnectionThread heartbeat;
    protected Context context;

    public void release() {
        stopHeartbeat();
        if (connection != null) {
            connection.close();
        }
    }

    protected void stopHeartbeat() {
        if (heartbeat != null) {
            // stopPolling is called only on a live, running poller. The reference is cleared in
            // every case.
            if (heartbeat.isAlive() && !heartbeat.isStopRequested()) {
                heartbeat.requestStop();
            }
        }
        heartbeat = null;
    }
}

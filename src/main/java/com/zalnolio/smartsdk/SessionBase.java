package com.zalnolio.smartsdk;

import android.content.Context;

import com.zalnolio.smartsdk.network.PollingConnectionThread;
import com.zalnolio.smartsdk.utils.Logger;

/**
 * Shared teardown for a session: stop the receive thread, then close the connection.
 */
public abstract class SessionBase {
    public TcpConnection connection;
    protected Logger logger = Logger.getInstance();
    protected PollingConnectionThread receiveThread;
    protected Context context;

    public void release() {
        stopReceiveThread();
        if (connection != null) {
            connection.close();
        }
    }

    protected void stopReceiveThread() {
        if (receiveThread != null) {
            // stopPolling is called only on a live, running poller. The reference is cleared in
            // every case.
            if (receiveThread.isAlive() && !receiveThread.isStopRequested()) {
                receiveThread.requestStop();
            }
        }
        receiveThread = null;
    }
}

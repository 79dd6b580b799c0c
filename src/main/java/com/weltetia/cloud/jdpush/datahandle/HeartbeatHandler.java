package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;

import com.weltetia.cloud.jdpush.connect.ConnectManager;
import com.weltetia.cloud.jdpush.util.PongLogger;

/**
 * Heartbeats of the push connection: a PING command the server answers with PONG.
 */
public class HeartbeatHandler {

    public static void sendHeartbeat(final Context context) {
        final ConnectManager manager = ConnectManager.getInstance();
        manager.executor.execute(new Runnable() {
            public void run() {
                try {
                    manager.write("{\"o\":\"PING\"}");
                } catch (Exception e) {
                    handleDisconnect(context, true);
                }
            }
        });
    }

    /**
     * Without a network the connection is closed; with one it is reopened.
     */
    public static void setNetworkAvailable(Context context, boolean available) {
        handleDisconnect(context, available);
    }

    public static void handleDisconnect(Context context, boolean reconnect) {
        PongLogger.log("disconnect, reconnect=" + reconnect);
        ConnectManager.getInstance().close();
        if (reconnect) {
            ConnectManager.getInstance().connect(context);
        }
    }
}

package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;

import com.weltetia.cloud.jdpush.util.PongLogger;
import com.weltetia.cloud.jdpush.util.PushBroadcaster;
import com.weltetia.cloud.jdpush.util.PushUtils;

/**
 * Whether the push server answered the last heartbeat.
 */
public class HeartbeatState {
    private static volatile boolean pongReceived;

    public static boolean isPongReceived() {
        return pongReceived;
    }

    public static void setPongReceived(boolean received) {
        pongReceived = received;
    }

    /**
     * Starts a new heartbeat round: the next pong must come after this. The round's heartbeat
     * goes out as the client's own action 8, which the push receiver hands to HeartbeatHandler.
     */
    public static void resetPongState() {
        pongReceived = false;
        Context context = PongLogger.context;
        PushBroadcaster.send(context, "com.weltetia.cloud.push.msg.sendtosdkreceiver.action",
                "{\"action\":8}", PushUtils.getPackageName(context));
    }
}

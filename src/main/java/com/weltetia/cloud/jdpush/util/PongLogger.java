package com.weltetia.cloud.jdpush.util;

import android.content.Context;

import com.weltetia.cloud.jdpush.log.PushLog;

/**
 * Log of the heartbeat answers (pongs) and the connection's life, kept by the service.
 */
public class PongLogger {
    public static Context context;

    public static void log(String msg) {
        PushLog.debug("PongLogger", msg);
    }
}

package com.weltetia.cloud.jdpush.connect;

import android.content.Context;

import com.weltetia.cloud.jdpush.log.PushLog;

import java.io.IOException;

/**
 * Sends one command the app broadcast to the push server; without a connection it starts one.
 */
class SendMsgTask implements Runnable {
    final ConnectManager manager;
    final Context context;
    final String msg;

    SendMsgTask(ConnectManager manager, Context context, String msg) {
        this.manager = manager;
        this.context = context;
        this.msg = msg;
    }

    public void run() {
        try {
            manager.write(msg);
        } catch (IOException e) {
            PushLog.info("SendMsgTask", "send failed, reconnecting: " + e.getMessage());
            manager.connect(context);
        }
    }
}

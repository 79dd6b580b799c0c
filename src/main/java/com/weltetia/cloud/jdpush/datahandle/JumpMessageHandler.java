package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;

import com.weltetia.cloud.jdpush.connect.ConnectManager;
import com.weltetia.cloud.jdpush.log.PushLog;
import com.weltetia.cloud.jdpush.util.PushBroadcaster;
import com.weltetia.cloud.jdpush.util.PushRegistry;
import com.weltetia.cloud.jdpush.util.PushUtils;

import org.json.JSONObject;

/**
 * Handles one frame from the push server (a JMP message): "OK" to REGX/LOGN carries the
 * registration id, "SMSG" a message for the app (acknowledged with ACK), "PONG" a heartbeat
 * answer. What is meant for the app goes to its receiver: action 9 with the registration id,
 * action 8 with the message in "data".
 */
public class JumpMessageHandler {
    private static final String TAG = JumpMessageHandler.class.getSimpleName();
    static final String APP_ACTION = "com.weltetia.cloud.push.app.msg.receiver.action";

    public void handle(Context context, String msg) throws Exception {
        final JSONObject frame = new JSONObject(msg);
        String op = frame.optString("o");
        if ("OK".equals(op)) {
            String command = frame.optString("command");
            if (("REGX".equals(command) || "LOGN".equals(command)) && frame.has("rid")) {
                String rid = frame.getString("rid");
                PushRegistry.saveRegistId(context, rid);
                PushBroadcaster.send(context, APP_ACTION,
                        new JSONObject().put("action", 9).put("registId", rid).toString(),
                        PushUtils.getPackageName(context));
            }
        } else if ("SMSG".equals(op)) {
            Object data = frame.opt("data");
            PushBroadcaster.send(context, APP_ACTION,
                    new JSONObject().put("action", 8).put("data", String.valueOf(data)).toString(),
                    PushUtils.getPackageName(context));
            final ConnectManager manager = ConnectManager.getInstance();
            manager.executor.execute(new Runnable() {
                public void run() {
                    try {
                        manager.write(new JSONObject().put("o", "ACK").put("msgid", frame.optString("msgid")).toString());
                    } catch (Exception e) {
                        PushLog.info(TAG, "ack failed: " + e.getMessage());
                    }
                }
            });
        } else if ("PONG".equals(op)) {
            HeartbeatState.setPongReceived(true);
        } else if ("ERR".equals(op)) {
            PushLog.error(TAG, "server refused " + frame.optString("command") + ": " + frame.optString("err"));
        }
    }
}

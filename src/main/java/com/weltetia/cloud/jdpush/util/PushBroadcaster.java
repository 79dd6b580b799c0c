package com.weltetia.cloud.jdpush.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Sends a push client message as a broadcast: the JSON text travels in "extra_msg_of_intent",
 * limited to one package when one is given.
 */
public class PushBroadcaster {

    public static void send(Context context, String action, String msg, String packageName) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_msg_of_intent", msg);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        context.sendBroadcast(intent);
    }
}

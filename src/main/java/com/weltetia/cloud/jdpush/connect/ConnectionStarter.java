package com.weltetia.cloud.jdpush.connect;

import android.content.Context;
import android.content.Intent;

import com.weltetia.cloud.jdpush.JDPushConnectService_Cloud;
import com.weltetia.cloud.jdpush.util.PushConnectManager;

/**
 * Starts the push service, or, when it already runs, reopens its connection.
 */
public class ConnectionStarter {

    public static void start(Context context) {
        if (JDPushConnectService_Cloud.running) {
            PushConnectManager.getInstance().init(context);
            ConnectManager.getInstance().connect(context);
        } else {
            context.startService(new Intent(context, JDPushConnectService_Cloud.class));
        }
    }
}

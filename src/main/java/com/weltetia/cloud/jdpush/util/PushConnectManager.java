package com.weltetia.cloud.jdpush.util;

import android.content.Context;

/**
 * Where the push server is: host and port, from the system properties "jdpush.host" and
 * "jdpush.port", defaulting to the placeholder host push.example on port 2002.
 */
public class PushConnectManager {
    private static PushConnectManager instance;
    private Context context;
    private String host = "push.example";
    private int port = 2002;

    public static synchronized PushConnectManager getInstance() {
        if (instance == null) {
            instance = new PushConnectManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        host = System.getProperty("jdpush.host", host);
        port = Integer.parseInt(System.getProperty("jdpush.port", String.valueOf(port)));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}

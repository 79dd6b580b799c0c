package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.message.BaseUpMessage;

/**
 * Keeps the connection alive ("heartbeat").
 */
public class TcpUpHeartbeat extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public TcpUpHeartbeat() {
    }

    public TcpUpHeartbeat(String token) {
        super(null, token, null, null, "heartbeat");
    }
}

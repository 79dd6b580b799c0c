package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.message.BaseUpMessage;

/**
 * Tells the server that the user goes off line ("offline").
 */
public class TcpUpOffLine extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public TcpUpOffLine() {
    }

    public TcpUpOffLine(String id, String aid, String pin) {
        super(id, aid, pin, null, "offline");
    }
}

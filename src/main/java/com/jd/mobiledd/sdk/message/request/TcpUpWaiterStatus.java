package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.message.BaseUpMessage;

/**
 * Asks for the status of a waiter (on line, busy, away).
 */
public class TcpUpWaiterStatus extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public String waiter;

    public TcpUpWaiterStatus() {
    }

    public TcpUpWaiterStatus(String id, String aid, String fromPin, String toPin, String type, String ver,
                             String waiter) {
        super(id, aid, fromPin, toPin, type);
        this.ver = ver;
        this.waiter = waiter;
    }
}

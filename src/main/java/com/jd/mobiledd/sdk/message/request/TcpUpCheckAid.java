package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.message.BaseUpMessage;

/**
 * Asks whether the stored aid is still valid ("check_aid").
 */
public class TcpUpCheckAid extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public TcpUpCheckAid() {
    }

    public TcpUpCheckAid(String id, String aid, String pin) {
        super(id, aid, pin, null, "check_aid");
    }
}

package com.jd.mobiledd.sdk.message.receive;

import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

/**
 * Answer to check_aid (typed "check_aid" too); code 0 means the aid is no longer valid.
 */
public class TcpDownCheckAid extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public int code;
    }
}

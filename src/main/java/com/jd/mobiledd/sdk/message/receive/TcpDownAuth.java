package com.jd.mobiledd.sdk.message.receive;

import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

/**
 * Answer to an auth ("auth_result"): the session's aid and the server time.
 * Code 6 means refused.
 */
public class TcpDownAuth extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public Integer code;
    }
}

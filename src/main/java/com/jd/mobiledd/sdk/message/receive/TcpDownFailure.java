package com.jd.mobiledd.sdk.message.receive;

import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

/**
 * A refused packet ("failure"); code "111" means the server drops the connection.
 */
public class TcpDownFailure extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public String code;
    }
}

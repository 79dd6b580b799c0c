package com.jd.mobiledd.sdk.message.receive;

import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

/**
 * The waiter invites the user to rate the chat ("chat_invite_evaluate").
 */
public class TcpDownChatInviteEvaluate extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public String msg;
        public String venderId;
    }
}

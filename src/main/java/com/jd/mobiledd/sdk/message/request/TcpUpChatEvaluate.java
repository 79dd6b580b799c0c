package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.message.BaseUpMessage;

import java.io.Serializable;

/**
 * The user's rating of the chat with a vender ("chat_evaluate"): the score (1 very
 * dissatisfied .. 5 very satisfied) and the remark (the chosen items and the user's words).
 */
public class TcpUpChatEvaluate extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public Body body;

    public TcpUpChatEvaluate() {
    }

    public TcpUpChatEvaluate(String id, String aid, String fromPin, String toPin, Body body) {
        super(id, aid, fromPin, toPin, "chat_evaluate");
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public String venderId;
        public int score;
        public String remark;
        public String evalFlag;
        public String type;
    }
}

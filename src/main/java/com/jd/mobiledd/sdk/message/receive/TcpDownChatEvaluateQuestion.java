package com.jd.mobiledd.sdk.message.receive;

import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

/**
 * The questions a rating of the chat answers ("chat_evaluate_question"), kept per vender.
 */
public class TcpDownChatEvaluateQuestion extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public int id;
        public String title;
    }
}

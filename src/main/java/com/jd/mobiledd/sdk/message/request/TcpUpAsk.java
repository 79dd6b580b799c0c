package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;

/**
 * A chat message the user sends ("chat_message").
 */
public class TcpUpAsk extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public Body body;

    public TcpUpAsk() {
    }

    public TcpUpAsk(String id, String aid, String fromPin, String toPin, Body body) {
        super(id, aid, fromPin, toPin, "chat_message");
        this.body = body;
    }

    public static class Body extends TcpChatMessageBody {
        private static final long serialVersionUID = 1L;
        public int index;
        public int category;
        public int input_method;

        public Body() {
        }

        public Body(int index, int category, int inputMethod, String content) {
            this.index = index;
            this.category = category;
            this.input_method = inputMethod;
            this.type = "text";
            this.content = content;
        }
    }
}

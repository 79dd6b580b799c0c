package com.jd.mobiledd.sdk.message.receive;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;

/**
 * A chat message from the waiter ("chat_message" coming down, with its server mid).
 */
public class TcpDownAnswer extends BaseMessage {

    private static final long serialVersionUID = 1L;

    public TcpChatMessageBody body;

    public TcpDownAnswer() {
    }

    public TcpDownAnswer(String id, String aid, String fromPin, String toPin, TcpChatMessageBody body) {
        super("4.1", id, fromPin, toPin, "chat_message", null);
        this.aid = aid;
        this.body = body;
    }
}

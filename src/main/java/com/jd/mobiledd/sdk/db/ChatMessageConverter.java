package com.jd.mobiledd.sdk.db;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

/**
 * Turns a chat packet into the row kept in the message table: a TcpUpAsk is a message sent, a
 * TcpDownAnswer one received.
 */
public class ChatMessageConverter {

    public static ChatMessage convert(BaseMessage message) {
        if (message == null) {
            return null;
        }
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.id = message.id;
        chatMessage.aid = message.aid;
        chatMessage.type = message.type;
        chatMessage.from = message.from;
        chatMessage.to = message.to;
        chatMessage.ver = message.ver;
        chatMessage.len = message.len;
        chatMessage.datetime = message.datetime;
        chatMessage.mid = message.mid;
        chatMessage.gid = message.gid;
        chatMessage.lang = message.lang;
        if (message instanceof TcpUpAsk) {
            chatMessage.body = ((TcpUpAsk) message).body;
            chatMessage.msg_direction = EnumMessageDirection.SEND;
        } else if (message instanceof TcpDownAnswer) {
            chatMessage.body = ((TcpDownAnswer) message).body;
            chatMessage.msg_direction = EnumMessageDirection.RECEIVER;
        }
        return chatMessage;
    }

    public static ChatMessage toChatMessage(TcpUpAsk ask) {
        return convert(ask);
    }
}

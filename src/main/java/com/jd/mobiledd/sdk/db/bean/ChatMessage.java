package com.jd.mobiledd.sdk.db.bean;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;

import java.io.Serializable;

/**
 * One row of the message table: a message of a chat, sent or received, with its state on this
 * phone (read, sending, local file, rating).
 */
public class ChatMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String aid;
    public String type;
    public BaseMessage.From from;
    public BaseMessage.To to;
    public String ver;
    public int len;
    public String datetime;
    public long mid;
    public String gid;
    public String lang;
    public TcpChatMessageBody body;
    public IepGetProduct.Body mgProductBody;
    public EnumMessageDirection msg_direction = EnumMessageDirection.SEND;
    public EnumMessageReadStatus messageReadStatus = EnumMessageReadStatus.UNREAD;
    public EnumMessageSendStatus messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
    public String file_path;
    public String thumbnailPath;
    public String eva_result;
    public String eva_result_status;
    public int eva_pos;

    @Override
    public String toString() {
        return "ChatMessage [id=" + id + ", from=" + from + ", to=" + to + ", datetime=" + datetime + ", mid=" + mid
                + ", body=" + body + ", direction=" + msg_direction + ", send=" + messageSendStatus + "]";
    }
}

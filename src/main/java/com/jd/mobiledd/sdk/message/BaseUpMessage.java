package com.jd.mobiledd.sdk.message;

/**
 * A packet the app sends (up to the server).
 */
public class BaseUpMessage extends BaseMessage {

    private static final long serialVersionUID = 1L;

    /** How far the sending has come; set by the service (sent, failed on time-out). */
    public EnumMessageSendStatus messageSendStatus = EnumMessageSendStatus.MSG_SENDING;

    public BaseUpMessage() {
    }

    public BaseUpMessage(String id, String aid, String fromPin, String toPin, String type) {
        super("4.1", id, fromPin, toPin, type, null);
        this.aid = aid;
    }
}

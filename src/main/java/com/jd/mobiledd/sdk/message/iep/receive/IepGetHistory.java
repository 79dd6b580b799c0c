package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of a chat's history from the chat server ("chatlogs"): each message with its sender,
 * whether the service sent it (the waiter) or the user did, its time and kind.
 */
public class IepGetHistory extends IepBaseMessage {

    private static final long serialVersionUID = 1L;

    public ArrayList<Body> body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public String sender;
        public String content;
        /** Milliseconds since 1970. */
        public long created;
        public int duration;
        public int channel;
        /** True when the waiter sent it, false for the user's own message. */
        public boolean servicesend;
    }
}

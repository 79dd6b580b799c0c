package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

/**
 * The product a chat is about, as the chat server describes it.
 */
public class IepGetProduct extends IepBaseMessage {

    private static final long serialVersionUID = 1L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public String pid;
        public String name;
        /** The price as shown, with its currency sign. */
        public String price2;
        public String imgurl;
        public String url;
    }
}

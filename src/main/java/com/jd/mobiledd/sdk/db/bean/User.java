package com.jd.mobiledd.sdk.db.bean;

import java.io.Serializable;

/**
 * The signed-in chat user and the chat server the connection uses.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userPin;
    public String aid;
    public String host;
    public int port;
    public String protocol;
    public String domain;
    public boolean isHttps;

    @Override
    public String toString() {
        return "User [userPin=" + userPin + ", aid=" + aid + ", host=" + host + ", port=" + port + "]";
    }
}

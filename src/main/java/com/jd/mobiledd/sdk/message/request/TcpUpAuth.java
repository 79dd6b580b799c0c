package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.utils.AppInfo;

import java.io.Serializable;

/**
 * Authentication of the user's pin on a new connection ("auth"); the answer is "auth_result".
 */
public class TcpUpAuth extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public Body body;

    public TcpUpAuth() {
    }

    public TcpUpAuth(String pin, Body body) {
        this(null, null, pin, body);
    }

    public TcpUpAuth(String id, String aid, String pin, Body body) {
        super(id, aid, pin, null, "auth");
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public AppInfo appInfo;

        public Body() {
        }

        public Body(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
    }
}

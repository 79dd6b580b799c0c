package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.message.BaseUpMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Acknowledges received messages ("ack"), one body entry per message.
 */
public class TcpUpConfirm extends BaseUpMessage {

    private static final long serialVersionUID = 1L;

    public ArrayList<Body> body;

    public TcpUpConfirm() {
    }

    public TcpUpConfirm(String id, String aid, String fromPin, String toPin, String type, String ver) {
        super(id, aid, fromPin, toPin, "ack");
        this.ver = ver;
    }

    public TcpUpConfirm(String id, String aid, String fromPin, String toPin, long mid, ArrayList<Body> body) {
        super(id, aid, fromPin, toPin, "ack");
        this.mid = mid;
        this.body = body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public String pin;
        public long mid;
        public String app;

        public Body(String pin, long mid, String app) {
            this.pin = pin;
            this.mid = mid;
            this.app = app;
        }
    }
}

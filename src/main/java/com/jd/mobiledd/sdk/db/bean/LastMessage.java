package com.jd.mobiledd.sdk.db.bean;

import java.io.Serializable;

/**
 * One row of the chat list: the vender talked to, when, and how its entry shows.
 */
public class LastMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appId;
    public long time;
    public String venderId;
    public String venderName;
    public String sid;
    public int type;
    public String avatar;
    public boolean isShow = true;

    @Override
    public String toString() {
        return "LastMessage [venderId=" + venderId + ", venderName=" + venderName + ", time=" + time + ", sid=" + sid
                + ", type=" + type + "]";
    }
}

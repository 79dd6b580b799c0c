package com.jd.smart.activity.msg_center.util;

import java.io.Serializable;

/**
 * One message source that can be switched on or off: a device (by feed id) or a linkage rule (by
 * rule id). status "1" means its messages are pushed, "0" that they are not.
 */
public class MsgSwitchModel implements Serializable {
    private String id;
    private String name;
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

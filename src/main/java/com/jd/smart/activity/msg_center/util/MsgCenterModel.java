package com.jd.smart.activity.msg_center.util;

import java.io.Serializable;

/**
 * One row of the message centre: a message type (1 device, 2 linkage, 3/4 promotion, 10 system)
 * with its unread count and latest message. Device rows also name the device.
 */
public class MsgCenterModel implements Serializable {
    private int type;
    private int unread;
    private String title;
    private String content;
    private String create_date;
    private String img;
    private String feed_id;
    private String device_name;
    private boolean binding;

    public int getType() {
        return type;
    }

    public int getUnread() {
        return unread;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getImg() {
        return img;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public boolean isBinding() {
        return binding;
    }
}

package com.jd.smart.activity.gateaway.util;

import java.io.Serializable;

/** A gateway of the user that a sub-device can be added to (queryMainDevice). */
public class ChooseGWModel implements Serializable {
    private String feed_id;
    private String device_name;
    private String product_name;
    private String img_url;

    public String getFeed_id() {
        return feed_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getImg_url() {
        return img_url;
    }
}

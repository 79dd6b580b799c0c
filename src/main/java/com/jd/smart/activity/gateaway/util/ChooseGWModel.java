package com.jd.smart.activity.gateaway.util;

import java.io.Serializable;

/** A gateway of the user that a sub-device can be added to (queryMainDevice). */
public class ChooseGWModel implements Serializable {
    public boolean isChecked;
    private String feed_id;
    private String device_name;
    private String product_name;
    private String img_url;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}

package com.jd.smart.model.dev.add;

import java.io.Serializable;

/** A category of the product list on the "add a device" page. */
public class DeviceCategoryItem implements Serializable {
    private String cid;
    private String cname;
    private String img_url;

    public String getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public String getImg_url() {
        return img_url;
    }
}

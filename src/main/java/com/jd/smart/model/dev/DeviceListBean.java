package com.jd.smart.model.dev;

import java.io.Serializable;

/** A product in a category or brand list of the add-device pages. */
public class DeviceListBean implements Serializable {
    private String product_uuid;
    private String name;
    private String img_url;
    private String product_model;

    public String getProduct_uuid() {
        return product_uuid;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getProduct_model() {
        return product_model;
    }
}

package com.jd.smart.model;

import java.io.Serializable;

/** A device the user bought that is not added yet (the "waiting to add" list). */
public class WaitAddDeviceBean implements Serializable {
    public long id;
    public String prod_uuid;
    public String order_time;
    private String name;
    private String picture;
    private String product_model;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setProd_uuid(String prod_uuid) {
        this.prod_uuid = prod_uuid;
    }

    public String getProduct_model() {
        return product_model;
    }

    public void setProduct_model(String product_model) {
        this.product_model = product_model;
    }
}

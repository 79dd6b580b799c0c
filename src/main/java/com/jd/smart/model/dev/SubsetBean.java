package com.jd.smart.model.dev;

import java.io.Serializable;

/** A kind of sub-device that a gateway supports (querySubdeviceTypesSupported), with how it is added (sub_add_type 1 QR scan, 2 search, 3 physical key). */
public class SubsetBean implements Serializable {
    private long product_id;
    private String product_uuid;
    public String product_name;
    public String product_img;
    private int sub_add_type;

    public long getProduct_id() {
        return product_id;
    }

    public void setProduct_id(long product_id) {
        this.product_id = product_id;
    }

    public String getProduct_uuid() {
        return product_uuid;
    }

    public void setProduct_uuid(String product_uuid) {
        this.product_uuid = product_uuid;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_img() {
        return product_img;
    }

    public void setProduct_img(String product_img) {
        this.product_img = product_img;
    }

    public int getSub_add_type() {
        return sub_add_type;
    }

    public void setSub_add_type(int sub_add_type) {
        this.sub_add_type = sub_add_type;
    }
}

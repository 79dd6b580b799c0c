package com.jd.smart.model;

import java.io.Serializable;

/**
 * A product as the backend describes it (product lookup by uuid, product lists). config_type
 * picks how the device joins the network: "11xx" one-key, "1114" soft AP, "1903" scan.
 */
public class ProductModel implements Serializable {
    private String product_uuid;
    private String product_id;
    private String name;
    private String img_url;
    private String config_type;
    private String protocol_version;
    private String secret_key;
    private String description;
    private String lancon;
    private int newdesc;

    public String getProduct_uuid() {
        return product_uuid;
    }

    public void setProduct_uuid(String product_uuid) {
        this.product_uuid = product_uuid;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getConfig_type() {
        return config_type;
    }

    public void setConfig_type(String config_type) {
        this.config_type = config_type;
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public void setProtocol_version(String protocol_version) {
        this.protocol_version = protocol_version;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLancon() {
        return lancon;
    }

    public int getNewdesc() {
        return newdesc;
    }

    public void setNewdesc(int newdesc) {
        this.newdesc = newdesc;
    }
}

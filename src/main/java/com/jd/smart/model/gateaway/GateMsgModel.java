package com.jd.smart.model.gateaway;

import java.util.List;
import java.io.Serializable;

/** A gateway and the kind of sub-device being added to it, handed from page to page of the gateway flow. */
public class GateMsgModel implements Serializable {
    private String feed_id;
    private String device_id;
    private String device_name;
    private String product_uuid;
    private String protocol;
    private String mAccesskey;
    private List<String> fes;
    private long sub_product_id;
    private String sub_product_uuid;
    private String sub_device_name;
    private String sub_device_img;
    private GetDeviceModel devicePara;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getProduct_uuid() {
        return product_uuid;
    }

    public void setProduct_uuid(String product_uuid) {
        this.product_uuid = product_uuid;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getmAccesskey() {
        return mAccesskey;
    }

    public void setmAccesskey(String mAccesskey) {
        this.mAccesskey = mAccesskey;
    }

    public void setFes(List<String> fes) {
        this.fes = fes;
    }

    public long getSub_product_id() {
        return sub_product_id;
    }

    public void setSub_product_id(long sub_product_id) {
        this.sub_product_id = sub_product_id;
    }

    public String getSub_product_uuid() {
        return sub_product_uuid;
    }

    public void setSub_product_uuid(String sub_product_uuid) {
        this.sub_product_uuid = sub_product_uuid;
    }

    public String getSub_device_name() {
        return sub_device_name;
    }

    public void setSub_device_name(String sub_device_name) {
        this.sub_device_name = sub_device_name;
    }

    public String getSub_device_img() {
        return sub_device_img;
    }

    public void setSub_device_img(String sub_device_img) {
        this.sub_device_img = sub_device_img;
    }

    public GetDeviceModel getDevicePara() {
        return devicePara;
    }

    public void setDevicePara(GetDeviceModel devicePara) {
        this.devicePara = devicePara;
    }
}

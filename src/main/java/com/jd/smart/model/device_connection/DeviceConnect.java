package com.jd.smart.model.device_connection;

import java.io.Serializable;
import java.util.List;

/**
 * A device that can take part in a linkage rule or a scene, with the streams it offers.
 */
public class DeviceConnect implements Serializable {
    private String feed_id;
    private String product_id;
    private String type;
    private String device_name;
    private String p_img_url;
    private List<DeviceStream> stream;

    public String getFeed_id() {
        return feed_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getP_img_url() {
        return p_img_url;
    }

    public void setP_img_url(String p_img_url) {
        this.p_img_url = p_img_url;
    }

    public List<DeviceStream> getStream() {
        return stream;
    }

}

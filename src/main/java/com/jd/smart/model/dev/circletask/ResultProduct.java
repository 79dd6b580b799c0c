package com.jd.smart.model.dev.circletask;

import java.io.Serializable;
import java.util.List;

import com.jd.smart.model.dev.Stream;

/**
 * 设备详情接口返回的产品部分。
 */
public class ResultProduct implements Serializable {
    private String product_id;
    private String product_uuid;
    private String product_name;
    private String cid;
    private String p_img_url;
    private String p_description;
    private String config_type;
    private String protocol_version;
    private String script_url;
    private String secret_key;
    private int lancon;
    private String share_flag;
    private boolean show_resetjoinnet;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_uuid() {
        return product_uuid;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getCid() {
        return cid;
    }

    public String getP_img_url() {
        return p_img_url;
    }

    public String getP_description() {
        return p_description;
    }

    public String getConfig_type() {
        return config_type;
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public String getScript_url() {
        return script_url;
    }

    public void setScript_url(String script_url) {
        this.script_url = script_url;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public int getLancon() {
        return lancon;
    }

    public String getShare_flag() {
        return share_flag;
    }

    public boolean is_show_resetjoinnet() {
        return show_resetjoinnet;
    }

}

package com.jd.smart.model.dev.circletask;

import java.io.Serializable;
import java.util.List;

import com.jd.smart.model.dev.Stream;

/**
 * 设备详情接口返回的设备部分。status为"1"表示在线。
 */
public class ResultDevice implements Serializable {
    private String feed_id;
    private String device_id;
    private String device_name;
    private String access_key;
    private String status;
    private String active_time;
    private int main_sub_type;
    private int sub_display_in_list;
    private List<Result> sub_devices;

    public String getFeed_id() {
        return feed_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActive_time() {
        return active_time;
    }

    public int getMain_sub_type() {
        return main_sub_type;
    }

    public int getSub_display_in_list() {
        return sub_display_in_list;
    }

    public void setSub_display_in_list(int sub_display_in_list) {
        this.sub_display_in_list = sub_display_in_list;
    }

    public List<Result> getSub_devices() {
        return sub_devices;
    }

}

package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * The last blood-sugar reading shown on the health tab.
 */
public class BloodDataInfo implements Serializable {
    private String deviceId;
    private String deviceName;
    private String nickName;
    private String img_url;
    private String glucose_value;
    private String time;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getGlucose_value() {
        return glucose_value;
    }

    public void setGlucose_value(String glucose_value) {
        this.glucose_value = glucose_value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * The last blood-pressure reading shown on the health tab.
 */
public class BloodPressureDataInfo implements Serializable {
    private String deviceId;
    private String deviceName;
    private String nickName;
    private String img_url;
    private int high_pressure;
    private int low_pressure;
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

    public int getHigh_pressure() {
        return high_pressure;
    }

    public void setHigh_pressure(int high_pressure) {
        this.high_pressure = high_pressure;
    }

    public int getLow_pressure() {
        return low_pressure;
    }

    public void setLow_pressure(int low_pressure) {
        this.low_pressure = low_pressure;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

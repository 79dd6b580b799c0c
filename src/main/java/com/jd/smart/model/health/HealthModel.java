package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * One card of the health tab's device grid: type code, device, last value and time.
 */
public class HealthModel implements Serializable {
    private String type;
    private String deviceId;
    private String deviceName;
    private String value;
    private String time;
    private String img_url;
    private String nickName;

    public HealthModel() {
    }

    public HealthModel(String type, String deviceId, String deviceName, String value, String time, String img_url) {
        this.type = type;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.value = value;
        this.time = time;
        this.img_url = img_url;
    }

    public String getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}

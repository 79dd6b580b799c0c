package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * The sleep monitor shown on the health tab. Its device fields are those of every health
 * card: the other health-tab *DataInfo classes extend it.
 */
public class SleepDataInfo implements Serializable {
    public String deviceId;
    public String deviceName;
    public String nickName;
    public String img_url;
    public String time;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

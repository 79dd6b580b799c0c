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

    public String getNickName() {
        return nickName;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getTime() {
        return time;
    }
}

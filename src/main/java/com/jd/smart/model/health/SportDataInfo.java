package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * Today's totals of the sport band shown on the health tab.
 */
public class SportDataInfo implements Serializable {
    public String deviceId;
    public String deviceName;
    public String nickName;
    public String img_url;
    public String time;
    public String sport_steps_day_total;
    public String sport_meters_day_total;
    public String sport_calories_day_total;
    public int sport_steps_goal;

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

    public String getSport_steps_day_total() {
        return sport_steps_day_total;
    }

    public void setSport_steps_day_total(String sport_steps_day_total) {
        this.sport_steps_day_total = sport_steps_day_total;
    }

    public String getSport_meters_day_total() {
        return sport_meters_day_total;
    }

    public void setSport_meters_day_total(String sport_meters_day_total) {
        this.sport_meters_day_total = sport_meters_day_total;
    }

    public String getSport_calories_day_total() {
        return sport_calories_day_total;
    }

    public void setSport_calories_day_total(String sport_calories_day_total) {
        this.sport_calories_day_total = sport_calories_day_total;
    }

    public int getSport_steps_goal() {
        return sport_steps_goal;
    }

    public void setSport_steps_goal(int sport_steps_goal) {
        this.sport_steps_goal = sport_steps_goal;
    }
}

package com.jd.smart.model;

import java.io.Serializable;

/**
 * One timed task of a device as the task list shows it: next run time, repeat expression
 * (minute_hour_day_month_week_year), minutes left, the stream value it sets (action) and its state
 * ("1" on, "0" off).
 */
public class TimerAO implements Serializable {
    private String id;
    private String time;
    private String repeat;
    private String alarm;
    private String action;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}

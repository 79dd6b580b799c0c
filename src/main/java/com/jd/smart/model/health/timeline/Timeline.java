package com.jd.smart.model.health.timeline;

import java.io.Serializable;

/**
 * One entry of the health timeline: its time, its data type and its data.
 */
public class Timeline implements Serializable {
    private String timstamp;
    private String data_type;
    private TimelineType datalist;

    public Timeline() {
    }

    public Timeline(String timstamp, String data_type, TimelineType datalist) {
        this.timstamp = timstamp;
        this.data_type = data_type;
        this.datalist = datalist;
    }

    public String getTimstamp() {
        return timstamp;
    }

    public String getData_type() {
        return data_type;
    }

    public TimelineType getDatalist() {
        return datalist;
    }
}

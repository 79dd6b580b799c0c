package com.jd.smart.model.health.timeline;

import java.io.Serializable;

/**
 * A blood-sugar reading on the timeline.
 */
public class TimelineBlood extends TimelineType implements Serializable {
    private String deviceId;
    private String measure_time_type;
    private String measure_time;
    private String glucose_value;

    public TimelineBlood() {
    }

    public TimelineBlood(String deviceId, String measure_time_type, String measure_time, String glucose_value) {
        this.deviceId = deviceId;
        this.measure_time_type = measure_time_type;
        this.measure_time = measure_time;
        this.glucose_value = glucose_value;
    }

    public String getMeasure_time_type() {
        return measure_time_type;
    }

    public String getMeasure_time() {
        return measure_time;
    }

    public String getGlucose_value() {
        return glucose_value;
    }
}

package com.jd.smart.model.health.timeline;

import java.io.Serializable;

/**
 * A blood-pressure reading on the timeline.
 */
public class TimelineBloodPressure extends TimelineType implements Serializable {
    private String heart_rate;
    private String low_pressure;
    private String high_pressure;

    public TimelineBloodPressure() {
    }

    public TimelineBloodPressure(String heart_rate, String low_pressure, String high_pressure) {
        this.heart_rate = heart_rate;
        this.low_pressure = low_pressure;
        this.high_pressure = high_pressure;
    }

    public String getHeart_rate() {
        return heart_rate;
    }

    public String getLow_pressure() {
        return low_pressure;
    }

    public String getHigh_pressure() {
        return high_pressure;
    }
}

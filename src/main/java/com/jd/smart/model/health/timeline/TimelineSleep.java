package com.jd.smart.model.health.timeline;

import java.io.Serializable;

/**
 * A night of sleep on the timeline.
 */
public class TimelineSleep extends TimelineType implements Serializable {
    private String sleep_light_minutes;
    private String sleep_start_time;
    private String sleep_end_time;
    private String sleep_awake_minutes;
    private String metric_interval;
    private String sleep_drop_minutes;
    private String sleep_detail;
    private String sleep_deep_minutes;
    private String sleep_total_minutes;
    private String deviceId;
    private String timestamp;

    public TimelineSleep() {
    }

    public TimelineSleep(String sleep_light_minutes, String sleep_start_time, String sleep_end_time, String sleep_awake_minutes, String metric_interval, String sleep_drop_minutes, String sleep_detail, String sleep_deep_minutes, String sleep_total_minutes, String deviceId, String timestamp) {
        this.sleep_light_minutes = sleep_light_minutes;
        this.sleep_start_time = sleep_start_time;
        this.sleep_end_time = sleep_end_time;
        this.sleep_awake_minutes = sleep_awake_minutes;
        this.metric_interval = metric_interval;
        this.sleep_drop_minutes = sleep_drop_minutes;
        this.sleep_detail = sleep_detail;
        this.sleep_deep_minutes = sleep_deep_minutes;
        this.sleep_total_minutes = sleep_total_minutes;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
    }

    public String getSleep_light_minutes() {
        return sleep_light_minutes;
    }

    public String getSleep_deep_minutes() {
        return sleep_deep_minutes;
    }

    public String getSleep_total_minutes() {
        return sleep_total_minutes;
    }
}

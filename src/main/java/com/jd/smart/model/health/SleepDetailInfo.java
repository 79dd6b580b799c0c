package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * One night of sleep: times, minutes per stage and the stage per interval.
 */
public class SleepDetailInfo implements Serializable {
    public String sleep_start_time;
    public String sleep_end_time;
    public String sleep_total_minutes;
    public String sleep_deep_minutes;
    public String sleep_light_minutes;
    public String sleep_drop_minutes;
    public String sleep_awake_minutes;
    public long metric_interval;
    public int[] sleep_detail;
}

package com.jd.smart.model.health.treadmill;

import java.io.Serializable;

/**
 * One day of treadmill running.
 */
public class TreadmillDetailData implements Serializable {
    public String sport_start_time;
    public String sport_end_time;
    public String sport_steps_day_total;
    public String sport_meters_day_total;
    public String sport_calories_day_total;
    public String pre_sport_steps_day_total;
    public String pre_sport_meters_day_total;
    public String pre_sport_calories_day_total;
    public String sport_speed_day_ave;
    public String sport_heart_day_ave;
    public String sport_time_day_total;
    public int sport_steps_goal;
    public boolean isNullPage;
}

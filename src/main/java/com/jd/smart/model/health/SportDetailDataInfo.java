package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * One day (or one chart series) of the sport band.
 */
public class SportDetailDataInfo implements Serializable {
    public String data_type;
    public String sport_start_time;
    public String sport_end_time;
    public int sport_steps_day_total;
    public float sport_meters_day_total;
    public float sport_calories_day_total;
    public int sport_steps_goal;
    public float[] data_day;
    public boolean isNullPage;
}

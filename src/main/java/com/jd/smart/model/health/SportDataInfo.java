package com.jd.smart.model.health;

/**
 * Today's totals of the sport band shown on the health tab.
 */
public class SportDataInfo extends SleepDataInfo {
    public String sport_steps_day_total;
    public String sport_meters_day_total;
    public String sport_calories_day_total;
    public int sport_steps_goal;

    public String getSport_steps_day_total() {
        return sport_steps_day_total;
    }

    public String getSport_meters_day_total() {
        return sport_meters_day_total;
    }

    public String getSport_calories_day_total() {
        return sport_calories_day_total;
    }

    public int getSport_steps_goal() {
        return sport_steps_goal;
    }
}

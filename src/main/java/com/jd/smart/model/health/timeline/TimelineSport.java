package com.jd.smart.model.health.timeline;

import java.io.Serializable;

/**
 * A sport session on the timeline.
 */
public class TimelineSport extends TimelineType implements Serializable {
    private String sport_meters_single;
    private String sport_type_single;
    private String sport_calories_single;
    private String sport_steps_single;

    public TimelineSport() {
    }

    public TimelineSport(String sport_meters_single, String sport_type_single, String sport_calories_single, String sport_steps_single) {
        this.sport_meters_single = sport_meters_single;
        this.sport_type_single = sport_type_single;
        this.sport_calories_single = sport_calories_single;
        this.sport_steps_single = sport_steps_single;
    }

    public String getSport_calories_single() {
        return sport_calories_single;
    }

    public String getSport_steps_single() {
        return sport_steps_single;
    }
}

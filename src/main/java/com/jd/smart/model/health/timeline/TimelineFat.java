package com.jd.smart.model.health.timeline;

import java.io.Serializable;

/**
 * A body-fat reading on the timeline.
 */
public class TimelineFat extends TimelineType implements Serializable {
    private String weight;
    private String body_fat_ratio;

    public TimelineFat() {
    }

    public TimelineFat(String weight, String body_fat_ratio) {
        this.weight = weight;
        this.body_fat_ratio = body_fat_ratio;
    }

    public String getWeight() {
        return weight;
    }

    public String getBody_fat_ratio() {
        return body_fat_ratio;
    }
}

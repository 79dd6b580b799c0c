package com.jd.smart.model.health;

import java.util.List;

import com.jd.smart.model.health.timeline.Timeline;
import java.io.Serializable;

/**
 * The timeline entries of one day.
 */
public class TimelineModel implements Serializable {
    private String date;
    private List<Timeline> timeline;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<Timeline> getTimeline() {
        return timeline;
    }

    public void setTimeline(List<Timeline> timeline) {
        this.timeline = timeline;
    }
}

package com.jd.smart.model.health.treadmill;

import java.io.Serializable;

/**
 * One step of a treadmill plan's day.
 */
public class TreadmillSubTasks implements Serializable {
    private String startTime;
    private String taskName;
    private String desc;
    private String complete;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }
}

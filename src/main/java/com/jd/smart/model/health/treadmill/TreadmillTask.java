package com.jd.smart.model.health.treadmill;

import java.util.List;
import java.io.Serializable;

/**
 * One day of a treadmill plan.
 */
public class TreadmillTask implements Serializable {
    private String taskId;
    private String date;
    private List<TreadmillSubTasks> subTasks;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<TreadmillSubTasks> getSubTasks() {
        return subTasks;
    }

    public void setSubTasks(List<TreadmillSubTasks> subTasks) {
        this.subTasks = subTasks;
    }
}

package com.jd.smart.model.health.treadmill;

import java.util.List;
import java.io.Serializable;

/**
 * One day of a treadmill plan.
 */
public class TreadmillTask implements Serializable {
    private String taskId;
    private List<TreadmillSubTasks> subTasks;

    public String getTaskId() {
        return taskId;
    }

    public List<TreadmillSubTasks> getSubTasks() {
        return subTasks;
    }
}

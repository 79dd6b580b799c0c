package com.jd.smart.model.health;

/**
 * The last body-fat reading shown on the health tab.
 */
public class BodyFatDataInfo extends SleepDataInfo {
    private String weight;

    public String getWeight() {
        return weight;
    }
}

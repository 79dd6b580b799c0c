package com.jd.smart.model.health;

/**
 * The last blood-sugar reading shown on the health tab.
 */
public class BloodDataInfo extends SleepDataInfo {
    private String glucose_value;

    public String getGlucose_value() {
        return glucose_value;
    }
}

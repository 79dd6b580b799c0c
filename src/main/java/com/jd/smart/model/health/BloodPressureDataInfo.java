package com.jd.smart.model.health;

/**
 * The last blood-pressure reading shown on the health tab.
 */
public class BloodPressureDataInfo extends SleepDataInfo {
    private int high_pressure;
    private int low_pressure;

    public int getHigh_pressure() {
        return high_pressure;
    }

    public int getLow_pressure() {
        return low_pressure;
    }
}

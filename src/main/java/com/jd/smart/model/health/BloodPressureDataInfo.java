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

    public void setHigh_pressure(int high_pressure) {
        this.high_pressure = high_pressure;
    }

    public int getLow_pressure() {
        return low_pressure;
    }

    public void setLow_pressure(int low_pressure) {
        this.low_pressure = low_pressure;
    }
}

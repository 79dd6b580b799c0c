package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * One blood-pressure reading.
 */
public class BloodPressureDataDetailInfo implements Serializable {
    public int high_pressure;
    public int low_pressure;
    public int heart_rate;
    public String times_tamp;
}

package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * One blood-sugar reading.
 */
public class BloodDataDetailInfo implements Serializable {
    public float glucose_value;
    public String glucose_quality;
    public String measure_time;
    public int measure_time_type;
}

package com.jd.smart.model.health.treadmill;

import java.io.Serializable;

/**
 * One series of the treadmill history chart.
 */
public class TreadmillChartData implements Serializable {
    public String data_type;
    public float[] data_day;
}

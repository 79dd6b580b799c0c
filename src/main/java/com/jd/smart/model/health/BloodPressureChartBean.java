package com.jd.smart.model.health;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * One page of the blood-pressure history chart.
 */
public class BloodPressureChartBean implements Serializable {
    public long start_date;
    public long end_date;
    public ArrayList<BloodPressureDataDetailInfo> list = new ArrayList<BloodPressureDataDetailInfo>();
}

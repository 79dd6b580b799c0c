package com.jd.smart.model.health;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * One page of the blood-sugar history chart.
 */
public class BloodChartBean implements Serializable {
    public long start_date;
    public long end_date;
    public ArrayList<BloodDataDetailInfo> list = new ArrayList<BloodDataDetailInfo>();
}

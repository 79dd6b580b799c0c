package com.jd.smart.model.health;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * One page of the body-fat history chart.
 */
public class BodyFatChartBean implements Serializable {
    public long start_date;
    public long end_date;
    public ArrayList<BodyFatDataDetailInfo> list = new ArrayList<BodyFatDataDetailInfo>();
}

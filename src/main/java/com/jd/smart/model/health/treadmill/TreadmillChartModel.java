package com.jd.smart.model.health.treadmill;

import java.io.Serializable;

/**
 * One page of the treadmill history chart.
 */
public class TreadmillChartModel implements Serializable {
    public long start_date;
    public long end_date;
    public long timerate;
    public TreadmillChartData chart_data_steps;
    public TreadmillChartData chart_data_meters;
    public TreadmillChartData chart_data_calories;
}

package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * One page of the sport history chart: the three series and the seconds per value.
 */
public class SportChartBean implements Serializable {
    public long start_date;
    public long end_date;
    public long timerate;
    public SportDetailDataInfo steps_datainfo;
    public SportDetailDataInfo meters_datainfo;
    public SportDetailDataInfo calories_datainfo;
}

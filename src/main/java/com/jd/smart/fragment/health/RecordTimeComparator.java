/*
 * Orders BodyFatDataDetailInfo records by the natural order of their times_tamp values, smallest
 * first, through the raw Comparator interface.
 */
package com.jd.smart.fragment.health;

import com.jd.smart.model.health.BodyFatDataDetailInfo;

import java.util.Comparator;

class RecordTimeComparator implements Comparator {
    final BodyFatChartResponse chartResponse;

    RecordTimeComparator(BodyFatChartResponse fattChartResponse)
    {
        chartResponse = fattChartResponse;
    }

    public int compareTimestamps(BodyFatDataDetailInfo fatChartResponseData, BodyFatDataDetailInfo fatChartResponseData1)
    {
        return fatChartResponseData.times_tamp.compareTo(fatChartResponseData1.times_tamp);
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        // Arguments of any other type throw ClassCastException, and a null times_tamp on the first
        // argument throws NullPointerException.
        return compareTimestamps((BodyFatDataDetailInfo)obj, (BodyFatDataDetailInfo)obj1);
    }
}

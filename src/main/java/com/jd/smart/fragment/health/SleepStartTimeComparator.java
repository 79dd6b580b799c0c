/*
 * Orders sleep records by ascending sleep_start_time; both arguments must be SleepDetailInfo with
 * a non-null start time.
 */
package com.jd.smart.fragment.health;

import com.jd.smart.model.health.SleepDetailInfo;

import java.util.Comparator;

final class SleepStartTimeComparator implements Comparator {
    public int compareByStartTime(SleepDetailInfo item1, SleepDetailInfo item2) {
        return item1.sleep_start_time.compareTo(item2.sleep_start_time);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByStartTime((SleepDetailInfo) o1, (SleepDetailInfo) o2);
    }
}

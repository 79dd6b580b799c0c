/*
 * Sorts loaded bodyfat records by ascending times_tamp for BodyfatLoadCallback before they go into
 * the pager; both arguments must be BodyFatDataDetailInfo with a non-null times_tamp.
 */
package com.jd.smart.fragment.health;

import com.jd.smart.model.health.BodyFatDataDetailInfo;

import java.util.Comparator;

class BodyfatTimeComparator implements Comparator {
    final BodyfatLoadCallback callback;

    BodyfatTimeComparator(BodyfatLoadCallback callback) {
        this.callback = callback;
    }

    public int compareByTime(BodyFatDataDetailInfo body1, BodyFatDataDetailInfo body2) {
        return body1.times_tamp.compareTo(body2.times_tamp);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByTime((BodyFatDataDetailInfo) o1, (BodyFatDataDetailInfo) o2);
    }
}

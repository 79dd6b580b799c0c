/*
 * Orders BloodDataDetailInfo records ascending by measure_time for the sort in
 * BloodSugarItemResponse.
 */
package com.jd.smart.fragment.health;

import com.jd.smart.model.health.BloodDataDetailInfo;

import java.util.Comparator;

class BloodSugarMeasureTimeComparator implements Comparator {

    final BloodSugarItemResponse owner;

    BloodSugarMeasureTimeComparator(BloodSugarItemResponse bloodsugaritemresponse) {
        owner = bloodsugaritemresponse;
    }

    /**
     * Uses the field's own compareTo, so a null measure_time on the first argument throws
     * NullPointerException, and a non-matching element type fails the cast in compare.
     */
    public int compareByMeasureTime(BloodDataDetailInfo blooddatadetailinfo, BloodDataDetailInfo blooddatadetailinfo1) {
        return blooddatadetailinfo.measure_time.compareTo(blooddatadetailinfo1.measure_time);
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByMeasureTime((BloodDataDetailInfo) obj, (BloodDataDetailInfo) obj1);
    }
}

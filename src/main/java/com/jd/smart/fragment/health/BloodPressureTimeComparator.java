/*
 * Orders BloodPressureDataDetailInfo records ascending by times_tamp for the sort in
 * BloodPressureItemResponse.
 */
package com.jd.smart.fragment.health;

import com.jd.smart.model.health.BloodPressureDataDetailInfo;

import java.util.Comparator;

class BloodPressureTimeComparator implements Comparator {

    final BloodPressureItemResponse owner;

    BloodPressureTimeComparator(BloodPressureItemResponse bloodpressureitemresponse) {
        owner = bloodpressureitemresponse;
    }

    /**
     * Delegates to the field's own compareTo, so a null times_tamp on the first record throws
     * NullPointerException. The raw compare casts both arguments, so any other element type throws
     * ClassCastException.
     */
    public int compareByTimestamp(BloodPressureDataDetailInfo bloodpressuredatadetailinfo, BloodPressureDataDetailInfo bloodpressuredatadetailinfo1) {
        return bloodpressuredatadetailinfo.times_tamp.compareTo(bloodpressuredatadetailinfo1.times_tamp);
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByTimestamp((BloodPressureDataDetailInfo) obj, (BloodPressureDataDetailInfo) obj1);
    }
}

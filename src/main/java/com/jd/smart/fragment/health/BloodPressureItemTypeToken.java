/*
 * Captures the generic type List<BloodPressureDataDetailInfo> through a TypeToken subclass, so
 * Gson can rebuild the "result" array as typed readings.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BloodPressureDataDetailInfo;

import java.util.List;

class BloodPressureItemTypeToken extends TypeToken<List<BloodPressureDataDetailInfo>> {

    final BloodPressureItemResponse owner;

    BloodPressureItemTypeToken(BloodPressureItemResponse bloodpressureitemresponse) {
        owner = bloodpressureitemresponse;
    }
}

/*
 * Gives Gson the ArrayList<BloodPressureDataDetailInfo> type through a TypeToken subclass, so
 * BloodPressureChartResponse can decode "result" into the ArrayList it casts to.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BloodPressureDataDetailInfo;

import java.util.ArrayList;

class BloodPressureListTypeToken extends TypeToken<ArrayList<BloodPressureDataDetailInfo>> {

    final BloodPressureChartResponse owner;

    BloodPressureListTypeToken(BloodPressureChartResponse bloodpressurechartresponse) {
        owner = bloodpressurechartresponse;
    }
}

/*
 * Supplies Gson with the List<BloodDataDetailInfo> type, so BloodSugarChartResponse can decode the
 * "result" array into typed records.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BloodDataDetailInfo;

import java.util.List;

class BloodSugarChartTypeToken extends TypeToken<List<BloodDataDetailInfo>> {

    final BloodSugarChartResponse owner;

    BloodSugarChartTypeToken(BloodSugarChartResponse bloodsugarchartresponse) {
        owner = bloodsugarchartresponse;
    }
}

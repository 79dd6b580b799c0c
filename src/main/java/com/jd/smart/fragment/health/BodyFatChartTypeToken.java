/*
 * Supplies Gson with the ArrayList<BodyFatDataDetailInfo> type, so BodyFatChartResponse can decode
 * "result" into typed records.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BodyFatDataDetailInfo;

import java.util.ArrayList;

class BodyFatChartTypeToken extends TypeToken<ArrayList<BodyFatDataDetailInfo>> {

    final BodyFatChartResponse owner;

    BodyFatChartTypeToken(BodyFatChartResponse bodyfatchartresponse) {
        owner = bodyfatchartresponse;
    }
}

/*
 * Supplies Gson with the List<BloodDataDetailInfo> type, so BloodSugarItemResponse can decode
 * "result" into typed readings.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BloodDataDetailInfo;

import java.util.List;

class BloodSugarItemTypeToken extends TypeToken<List<BloodDataDetailInfo>> {

    final BloodSugarItemResponse owner;

    BloodSugarItemTypeToken(BloodSugarItemResponse bloodsugaritemresponse) {
        owner = bloodsugaritemresponse;
    }
}

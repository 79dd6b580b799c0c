/*
 * Gson TypeToken giving the generic ArrayList<TreadmillChartData> type, so the chart handler can
 * turn the JSON result array into a typed list.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.treadmill.TreadmillChartData;

import java.util.ArrayList;

class TreadmillChartListType extends TypeToken<ArrayList<TreadmillChartData>> {
    final TreadmillChartResponseHandler responseHandler;

    TreadmillChartListType(TreadmillChartResponseHandler handler) {
        this.responseHandler = handler;
    }
}

/*
 * Captures the generic type List<DriverDataStatistics> so Gson can turn a JSON array into that
 * list of statistics.
 */
package com.jd.smart.activity.cloud_car;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.car.DriverDataStatistics;

import java.util.List;

class DriverStatisticsListType extends TypeToken<List<DriverDataStatistics>> {

    final DriverDataHandler handler;

    DriverStatisticsListType(DriverDataHandler driverDataHandler) {
        handler = driverDataHandler;
    }
}

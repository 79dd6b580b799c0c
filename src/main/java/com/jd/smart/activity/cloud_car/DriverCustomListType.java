/*
 * Captures the generic type List<DriverCustom> so Gson can turn a JSON array into that list.
 */
package com.jd.smart.activity.cloud_car;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.car.DriverCustom;

import java.util.List;

class DriverCustomListType extends TypeToken<List<DriverCustom>> {

    final DriverDataHandler handler;

    DriverCustomListType(DriverDataHandler driverDataHandler) {
        handler = driverDataHandler;
    }
}

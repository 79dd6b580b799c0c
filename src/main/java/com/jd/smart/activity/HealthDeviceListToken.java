/*
 * Carries the generic type List<HealthDeviceModel> so Gson can build that list. The stored
 * callback reference is not read here.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.HealthDeviceModel;

import java.util.List;

class HealthDeviceListToken extends
        TypeToken<List<HealthDeviceModel>> {
    final HealthDeviceListCallback outer;
    HealthDeviceListToken(HealthDeviceListCallback outer) {
        this.outer = outer;
    }
}

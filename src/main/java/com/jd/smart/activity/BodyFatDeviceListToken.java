/*
 * Gson type token yielding List<HealthDeviceModel>, used by BodyFatDeviceListHandler to parse the
 * device list despite generic erasure.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.HealthDeviceModel;

import java.util.List;

class BodyFatDeviceListToken extends TypeToken<List<HealthDeviceModel>> {
    final BodyFatDeviceListHandler handler;

    BodyFatDeviceListToken(BodyFatDeviceListHandler handler) {
        this.handler = handler;
    }
}

/*
 * Gson type token whose getType() yields List<HealthDeviceModel>, so fromJson can build a typed
 * list despite generic erasure.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.HealthDeviceModel;

import java.util.List;

class BloodSugarDeviceListToken extends TypeToken<List<HealthDeviceModel>> {
    final BloodSugarDeviceListCallback adapter;

    BloodSugarDeviceListToken(BloodSugarDeviceListCallback adapter) {
        this.adapter = adapter;
    }
}

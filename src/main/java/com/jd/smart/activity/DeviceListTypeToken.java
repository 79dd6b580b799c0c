/*
 * Carries the generic type ArrayList<DeviceModel> for Gson. The handler reference it stores is not
 * read here.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.DeviceModel;

import java.util.ArrayList;

class DeviceListTypeToken extends TypeToken<ArrayList<DeviceModel>> {
    final DeviceListResponseHandler outer;
    DeviceListTypeToken(DeviceListResponseHandler deviceListResponseHandler) {
        outer = deviceListResponseHandler;
    }
}

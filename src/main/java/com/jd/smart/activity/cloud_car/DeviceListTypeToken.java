/*
 * Gives Gson the generic type List<DeviceModel> so CarDeviceListHandler can turn the result array
 * into typed device objects.
 */
package com.jd.smart.activity.cloud_car;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.DeviceModel;

import java.util.List;

class DeviceListTypeToken extends TypeToken<List<DeviceModel>>
{

    final CarDeviceListHandler handler;

    DeviceListTypeToken(CarDeviceListHandler handler)
    {
        this.handler = handler;

    }

}

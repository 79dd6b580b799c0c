/*
 * Gson type token for ArrayList<GetDeviceModel>, used by ScanDeviceTask to decode the device array
 * in the scan reply.
 */
package com.jd.smart.activity.gateaway;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.gateaway.GetDeviceModel;

import java.util.ArrayList;

class DeviceListTypeToken extends TypeToken<ArrayList<GetDeviceModel>> {
    final ScanDeviceTask task;

    DeviceListTypeToken(ScanDeviceTask task) {
        this.task = task;
    }
}

/*
 * Gson type token whose getType() supplies ArrayList<ScanDeviceModel> for parsing the device
 * array.
 */
package com.jd.smart.jdlink.scan;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.ArrayList;

class DeviceListToken extends TypeToken<ArrayList<ScanDeviceModel>> {
    final ScanTimerTask task;

    DeviceListToken(ScanTimerTask task) {
        this.task = task;
    }
}

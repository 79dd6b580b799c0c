/*
 * Subclassing TypeToken keeps ArrayList<ScanDeviceModel> available at run time, so Gson can build
 * that list from DeviceScanTask's device JSON.
 */
package com.jd.smart.utils.bind;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.ArrayList;

class ScanDeviceListType extends TypeToken<ArrayList<ScanDeviceModel>> {
    final DeviceScanTask outer;

    ScanDeviceListType(DeviceScanTask outer) {
        this.outer = outer;
    }
}

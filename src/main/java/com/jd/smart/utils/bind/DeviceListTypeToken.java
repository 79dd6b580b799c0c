/*
 * Gson type token for ArrayList<ScanDeviceModel>, used by ProbeListTask to parse the probe_list
 * device list.
 */
package com.jd.smart.utils.bind;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.ArrayList;

class DeviceListTypeToken extends TypeToken<ArrayList<ScanDeviceModel>> {
    final ProbeListTask owner;

    DeviceListTypeToken(ProbeListTask owner) {
        this.owner = owner;
    }
}

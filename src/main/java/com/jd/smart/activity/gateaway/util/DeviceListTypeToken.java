/*
 * Gson type token that captures ArrayList<GetDeviceModel>, so PollTask can deserialize the device
 * JSON array with its generic type.
 */
package com.jd.smart.activity.gateaway.util;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.gateaway.GetDeviceModel;

import java.util.ArrayList;

class DeviceListTypeToken extends TypeToken<ArrayList<GetDeviceModel>> {

    final PollTask task;

    DeviceListTypeToken(PollTask task) {
        this.task = task;
    }

}

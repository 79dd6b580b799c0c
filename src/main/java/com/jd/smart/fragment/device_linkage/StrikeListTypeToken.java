/*
 * TypeToken subclass that fixes the List<DeviceConnect> type for Gson in StrikeListHandler and
 * keeps a reference to that handler.
 */
package com.jd.smart.fragment.device_linkage;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.device_connection.DeviceConnect;

import java.util.List;

class StrikeListTypeToken extends TypeToken<List<DeviceConnect>> {
    final StrikeListHandler handler;

    StrikeListTypeToken(StrikeListHandler handler) {
        this.handler = handler;
    }
}

/*
 * TypeToken subclass that fixes the List<DeviceConnect> type for Gson in ResponseListHandler and
 * keeps a reference to that handler.
 */
package com.jd.smart.fragment.device_linkage;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.device_connection.DeviceConnect;

import java.util.List;

class ResponseListTypeToken extends TypeToken<List<DeviceConnect>> {
    final ResponseListHandler handler;

    ResponseListTypeToken(ResponseListHandler handler) {
        this.handler = handler;
    }
}

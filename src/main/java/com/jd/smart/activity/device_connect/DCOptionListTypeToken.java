package com.jd.smart.activity.device_connect;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.device_connection.DCOptions;

import java.util.List;

/**
 * This is the type token used to get the list of DCOptions
 */
class DCOptionListTypeToken extends TypeToken<List<DCOptions>> {
    /**
     * This holds the handler, but nothing reads it.
     */
    private final LoadDeviceListResponseHandler outer;

    DCOptionListTypeToken(LoadDeviceListResponseHandler outer) {
        this.outer = outer;
    }
}

/*
 * Gson type token for String[], used to parse bind_users in DeviceStatusHandler.
 */
package com.jd.smart.utils.bind;

import com.google.gson.reflect.TypeToken;

class StringArrayTypeToken extends TypeToken<String[]> {
    final DeviceStatusHandler outer;

    StringArrayTypeToken(DeviceStatusHandler outer) {
        this.outer = outer;
    }
}

/*
 * Captures List<BleCommand> as a Gson type for parsing JSON arrays of commands; it is the same
 * generic type as BleDetailCommandListTypeToken.
 */
package com.jd.smart.activity.ble;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.ble.BleCommand;

import java.util.List;

class BleDetailCommandTypeToken extends TypeToken<List<BleCommand>> {
    final BleDetailActivity activity;

    BleDetailCommandTypeToken(BleDetailActivity bleDetailActivity) {
        super();
        activity = bleDetailActivity;
    }
}

/*
 * Gson type token that captures the generic type List<BleCommand>, so JSON can be parsed into a
 * typed list despite type erasure.
 */
package com.jd.smart.activity.ble;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.ble.BleCommand;

import java.util.List;

class BleDetailCommandListTypeToken extends TypeToken<List<BleCommand>> {
    final BleDetailActivity activity;

    BleDetailCommandListTypeToken(BleDetailActivity bleDetailActivity) {
        super();
        activity = bleDetailActivity;
    }
}

/*
 * Exists only so that FirmwareResponseHandler can get a Gson Type for FirmwareModel; the stored
 * handler is never read here.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.FirmwareModel;

class FirmwareModelType extends TypeToken<FirmwareModel> {

    final FirmwareResponseHandler owner;

    FirmwareModelType(FirmwareResponseHandler handler) {
        super();
        owner = handler;
    }
}

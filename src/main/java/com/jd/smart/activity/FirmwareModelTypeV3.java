/*
 * Exists only so that FirmwareFetchHandlerV3 can get a Gson Type for FirmwareModel; the stored
 * handler is never read here.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.FirmwareModel;

class FirmwareModelTypeV3 extends TypeToken<FirmwareModel> {

    final FirmwareFetchHandlerV3 owner;

    FirmwareModelTypeV3(FirmwareFetchHandlerV3 handler) {
        super();
        owner = handler;
    }
}

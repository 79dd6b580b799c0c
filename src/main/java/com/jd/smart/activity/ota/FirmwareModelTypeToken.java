/*
 * Gives FirmwareQueryResponseHandler a Type for FirmwareModel to pass to Gson's fromJson; the
 * constructor only records the handler.
 */
package com.jd.smart.activity.ota;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.FirmwareModel;

class FirmwareModelTypeToken extends TypeToken<FirmwareModel> {
    final FirmwareQueryResponseHandler outer;

    FirmwareModelTypeToken(FirmwareQueryResponseHandler firmwareQueryResponseHandler) {
        super();
        outer = firmwareQueryResponseHandler;
    }
}

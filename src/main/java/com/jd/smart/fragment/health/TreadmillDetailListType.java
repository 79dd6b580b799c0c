/*
 * Gson TypeToken for ArrayList<TreadmillDetailData>; its getType() lets the detail handler
 * deserialize the JSON array into a typed list.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.treadmill.TreadmillDetailData;

import java.util.ArrayList;

class TreadmillDetailListType extends TypeToken<ArrayList<TreadmillDetailData>> {
    final TreadmillDetailResponseHandler responseHandler;

    TreadmillDetailListType(TreadmillDetailResponseHandler handler) {
        this.responseHandler = handler;
    }
}

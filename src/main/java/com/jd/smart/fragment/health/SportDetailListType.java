/*
 * Gson TypeToken subclass whose getType() yields the generic ArrayList<SportDetailDataInfo> type,
 * so a JSON array can be deserialized into that typed list.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.SportDetailDataInfo;

import java.util.ArrayList;

class SportDetailListType extends TypeToken<ArrayList<SportDetailDataInfo>> {
    final SportsItemResponseHandler responseHandler;

    SportDetailListType(SportsItemResponseHandler handler) {
        this.responseHandler = handler;
    }
}

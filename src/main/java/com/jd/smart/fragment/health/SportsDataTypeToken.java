/*
 * Captures ArrayList<SportDetailDataInfo> as a generic type, so Gson can parse the sports result
 * array through getType().
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.SportDetailDataInfo;

import java.util.ArrayList;

class SportsDataTypeToken extends TypeToken<ArrayList<SportDetailDataInfo>> {
    final SportsDataCallback outer;

    SportsDataTypeToken(SportsDataCallback outer) {
        this.outer = outer;
    }
}

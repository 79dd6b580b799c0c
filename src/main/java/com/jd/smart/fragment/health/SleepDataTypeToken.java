/*
 * Captures ArrayList<SleepDetailInfo> as a generic type, so Gson can parse the sleep detail array
 * through getType().
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.SleepDetailInfo;

import java.util.ArrayList;

class SleepDataTypeToken extends TypeToken<ArrayList<SleepDetailInfo>> {
    final SleepDataCallback outer;

    SleepDataTypeToken(SleepDataCallback outer) {
        this.outer = outer;
    }
}

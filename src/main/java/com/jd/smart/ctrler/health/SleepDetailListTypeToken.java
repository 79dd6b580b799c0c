/*
 * Carries the generic ArrayList<SleepDetailInfo> type to Gson so SleepDetailHandler can parse the
 * sleep detail list despite erasure.
 */
package com.jd.smart.ctrler.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.SleepDetailInfo;

import java.util.ArrayList;

class SleepDetailListTypeToken extends TypeToken<ArrayList<SleepDetailInfo>> {

    final SleepDetailHandler owner;

    SleepDetailListTypeToken(final SleepDetailHandler owner) {
        this.owner = owner;
    }
}

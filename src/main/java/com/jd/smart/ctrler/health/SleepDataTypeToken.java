/*
 * Supplies the SleepDataInfo type that HealthDataHandler passes to Gson when parsing the sleep
 * section.
 */
package com.jd.smart.ctrler.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.SleepDataInfo;

class SleepDataTypeToken extends TypeToken<SleepDataInfo> {

    final HealthDataHandler owner;

    SleepDataTypeToken(final HealthDataHandler owner) {
        this.owner = owner;
    }
}

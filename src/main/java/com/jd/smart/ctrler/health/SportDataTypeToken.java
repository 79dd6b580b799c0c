/*
 * Supplies the SportDataInfo type that HealthDataHandler uses to parse the sport section,
 * including the daily step total.
 */
package com.jd.smart.ctrler.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.SportDataInfo;

class SportDataTypeToken extends TypeToken<SportDataInfo> {

    final HealthDataHandler owner;

    SportDataTypeToken(final HealthDataHandler owner) {
        this.owner = owner;
    }
}

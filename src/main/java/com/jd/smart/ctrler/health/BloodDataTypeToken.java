/*
 * Captures the BloodDataInfo type for Gson, which HealthDataHandler uses to parse the blood sugar
 * section.
 */
package com.jd.smart.ctrler.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BloodDataInfo;

class BloodDataTypeToken extends TypeToken<BloodDataInfo> {

    final HealthDataHandler owner;

    BloodDataTypeToken(final HealthDataHandler owner) {
        this.owner = owner;
    }
}

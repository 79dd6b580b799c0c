/*
 * Supplies the BodyFatDataInfo type to Gson so HealthDataHandler can turn the body fat JSON text
 * into a model.
 */
package com.jd.smart.ctrler.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BodyFatDataInfo;

class BodyFatDataTypeToken extends TypeToken<BodyFatDataInfo> {

    final HealthDataHandler owner;

    BodyFatDataTypeToken(final HealthDataHandler owner) {
        this.owner = owner;
    }
}

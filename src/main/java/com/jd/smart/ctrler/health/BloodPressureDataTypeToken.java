/*
 * Supplies the BloodPressureDataInfo type to Gson; HealthDataHandler builds one only when the
 * blood pressure section is not empty.
 */
package com.jd.smart.ctrler.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BloodPressureDataInfo;

class BloodPressureDataTypeToken extends TypeToken<BloodPressureDataInfo> {

    final HealthDataHandler owner;

    BloodPressureDataTypeToken(final HealthDataHandler owner) {
        this.owner = owner;
    }
}

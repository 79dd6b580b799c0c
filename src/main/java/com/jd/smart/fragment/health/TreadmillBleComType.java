/*
 * Gson TypeToken whose getType() yields TreadmillBleCom, used to deserialize JSON into that class.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.treadmill.TreadmillBleCom;

class TreadmillBleComType extends TypeToken<TreadmillBleCom> {
    final TreadmillTaskFragment fragment;

    TreadmillBleComType(TreadmillTaskFragment f) {
        this.fragment = f;
    }
}

/*
 * Subclassing TypeToken captures ArrayList<BodyFatDataDetailInfo> as a generic type, so Gson can
 * parse the bodyfat result array through getType().
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BodyFatDataDetailInfo;

import java.util.ArrayList;

class BodyfatListTypeToken extends TypeToken<ArrayList<BodyFatDataDetailInfo>> {
    final BodyfatLoadCallback callback;

    BodyfatListTypeToken(BodyfatLoadCallback callback) {
        this.callback = callback;
    }
}

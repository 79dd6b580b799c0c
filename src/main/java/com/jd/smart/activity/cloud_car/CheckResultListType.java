/*
 * Captures the generic type List<CheckResult> so Gson can turn a JSON array into that list.
 */
package com.jd.smart.activity.cloud_car;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.car.CheckResult;

import java.util.List;

class CheckResultListType extends TypeToken<List<CheckResult>> {
    final CheckStatusHandler handler;

    CheckResultListType(CheckStatusHandler handler) {
        this.handler=handler;
    }
}

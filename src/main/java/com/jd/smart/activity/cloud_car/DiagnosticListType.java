/*
 * Captures the generic type List<Diagnostic> so Gson can turn a JSON array into that list.
 */
package com.jd.smart.activity.cloud_car;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.car.Diagnostic;

import java.util.List;

class DiagnosticListType extends TypeToken<List<Diagnostic>> {
    final CheckStatusHandler handler;

    DiagnosticListType(CheckStatusHandler handler) {
        this.handler=handler;
    }
}

/*
 * Gson TypeToken for List<TreadmillTask>, letting the task handler deserialize the JSON result
 * array into a typed task list.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.treadmill.TreadmillTask;

import java.util.List;

class TreadmillTaskListType extends TypeToken<List<TreadmillTask>> {
    final TreadmillTaskResponseHandler responseHandler;

    TreadmillTaskListType(TreadmillTaskResponseHandler handler) {
        this.responseHandler = handler;
    }
}

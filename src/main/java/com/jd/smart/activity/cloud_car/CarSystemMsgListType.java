/*
 * Captures the generic type List<CarSystemMsg> so Gson can turn a JSON array into that list.
 */
package com.jd.smart.activity.cloud_car;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.car.CarSystemMsg;

import java.util.List;

class CarSystemMsgListType extends TypeToken<List<CarSystemMsg>> {

    final CheckStatusHandler handler;

    CarSystemMsgListType(CheckStatusHandler handler) {
        this.handler=handler;
    }
}

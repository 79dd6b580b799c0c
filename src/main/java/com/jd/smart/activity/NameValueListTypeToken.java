/*
 * TypeToken subclass whose generic superclass carries ArrayList<NameValue>, letting Gson read the
 * property list; it keeps a reference to the handler that creates it.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.NameValue;

import java.util.ArrayList;

/**
 * Gson TypeToken for the property list.
 * 用于gson解析的类
 */
class NameValueListTypeToken extends TypeToken<ArrayList<NameValue>> {
    final DevicePropertyResponseHandler ownerHandler;

    NameValueListTypeToken(DevicePropertyResponseHandler h) {
        this.ownerHandler = h;
    }
}

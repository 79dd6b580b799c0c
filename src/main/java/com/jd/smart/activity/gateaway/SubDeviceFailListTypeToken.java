/*
 * Gson type token for ArrayList<BatchActiveModel>. SubDeviceBindResponseHandler creates one for
 * each reply and keeps the handler in a field.
 */
package com.jd.smart.activity.gateaway;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.gateaway.BatchActiveModel;

import java.util.ArrayList;

// 解析子设备绑定接口返回的 fail_list
class SubDeviceFailListTypeToken extends TypeToken<ArrayList<BatchActiveModel>> {
    final SubDeviceBindResponseHandler handler;

    SubDeviceFailListTypeToken(SubDeviceBindResponseHandler handler) {
        this.handler = handler;
    }
}

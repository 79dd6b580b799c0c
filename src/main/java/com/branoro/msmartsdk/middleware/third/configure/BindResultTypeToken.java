/*
 * Gson type token that captures the generic type BaseResult<ThirdDeviceBindResult>, which the
 * manager passes to the bind response handler for parsing the server reply.
 */
package com.branoro.msmartsdk.middleware.third.configure;

import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdDeviceBindResult;

final class BindResultTypeToken extends TypeToken<BaseResult<ThirdDeviceBindResult>> {
    final ActiveDeviceManager manager;

    BindResultTypeToken(ActiveDeviceManager activedevicemanager) {
        super();
        manager = activedevicemanager;
    }
}

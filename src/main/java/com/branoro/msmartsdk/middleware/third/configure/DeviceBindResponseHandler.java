package com.branoro.msmartsdk.middleware.third.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdDeviceBindResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Type;

/**
 * Handles the bind response; it runs only after a device has been found, so manager.device is set
 * by the time it is called.
 */
final class DeviceBindResponseHandler extends BaseJsonHttpResponseHandler<ThirdDeviceBindResult> {
    final ActiveDeviceManager manager;

    DeviceBindResponseHandler(ActiveDeviceManager activedevicemanager, Type type) {
        super(type);
        manager = activedevicemanager;
    }

    @Override
    public final void onFailure(MSmartError msmarterror) {
        LogUtils.e(manager.tag, (new StringBuilder("active device failed : ")).append(msmarterror.toString()).toString());
        // fail() stops scanning and resets state before the caller hears about the failure.
        manager.fail(msmarterror);
    }

    @Override
    public final void onSuccess(String response, BaseResult<ThirdDeviceBindResult> baseresult) {
        manager.bindResult = baseresult.getResult();
        // Replaces the locally decoded device ID with the virtual ID returned by the server.
        manager.device.setDeviceId(baseresult.getResult().getVirtualId());
        manager.retryCount = 0;
        // Runs on every success path and, as in fail(), before the callback is told, so a new
        // activation started from inside onComplete keeps its scan and state; the callback must
        // not expect the manager's device to still be set.
        manager.cleanup();
        if (manager.callback != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", manager.bindResult);
            // The scan is stopped here only when a callback exists, but cleanup() above stops it
            // in either case.
            BroadcastManager.getInstance().stopScan();
            manager.callback.onComplete(bundle);
        }
    }
}

/*
 * Completes resolution of one LAN device. Once the cloud details load, it copies the access key
 * and script URL onto the device, plus the first main device's access key as parentLocalKey when
 * present, then controls the device through deviceUtil with the service's lanListener. A null
 * result ends the chain with nothing sent.
 */
package com.jd.smart.service;

import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.utils.LanDeviceUtil;

class DeviceInfoCallback implements LanDeviceUtil.LoadCallback {
    final ServiceMessageHandler handler;
    final LanDevice device;

    DeviceInfoCallback(ServiceMessageHandler handler, LanDevice device) {
        this.handler = handler;
        this.device = device;
    }

    @Override
    public void onLoaded(Result result) {
        if (result != null) {
            device.accesskey = result.getDevice().getAccess_key();
            device.scriptPath = result.getProduct().getScript_url();
            // Only the first main_device entry is used; an empty or missing list, or a null key,
            // leaves parentLocalKey unchanged.
            if (result.getMain_device() != null && result.getMain_device().size() > 0) {
                if (result.getMain_device().get(0).getDevice().getAccess_key() != null) {
                    device.parentLocalKey = result.getMain_device().get(0).getDevice().getAccess_key();
                }
            }
            handler.service.deviceUtil.controlDevice(device, handler.service.lanListener);
        }
    }
}

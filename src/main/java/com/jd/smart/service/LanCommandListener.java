/*
 * Forwards control results from deviceUtil as home_command broadcasts. The two-argument form
 * reports a non-LAN result; the three-argument form reports a LAN result whose isControl flag
 * carries isLocal.
 */
package com.jd.smart.service;

import com.jd.smart.utils.LanDeviceUtil;

class LanCommandListener implements LanDeviceUtil.ControlCallback {
    final DeviceDetailService service;

    LanCommandListener(DeviceDetailService service) {
        this.service = service;
    }

    @Override
    public void onResult(String feedId, String result) {
        service.sendResult(feedId, result, true, false, "com.jd.smart.action.home_command");
    }

    @Override
    public void onResult(boolean isLocal, String feedId, String result) {
        service.sendResult(feedId, result, isLocal, true, "com.jd.smart.action.home_command");
    }
}

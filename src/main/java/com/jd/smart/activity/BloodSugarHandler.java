/*
 * Reacts only to message 100, ignoring any other. It reads the device selected in the activity's
 * gallery, switches the shown fragment to that device's deviceId, then connects to the same device
 * by its deviceId_ble. The fragment switch comes before the connect call.
 */
package com.jd.smart.activity;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.model.health.HealthDeviceModel;

class BloodSugarHandler extends Handler {
    final BloodSugarActivity activity;

    BloodSugarHandler(BloodSugarActivity activity) {
        this.activity = activity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                HealthDeviceModel lastDeviceModel = this.activity.deviceAdapter.getItem(this.activity.deviceGallery.getSelectedItemPosition());
                this.activity.switchFragment(this.activity.deviceAdapter.getItem(this.activity.deviceGallery.getSelectedItemPosition()).deviceId);
                this.activity.connectDevice(lastDeviceModel.deviceId_ble);
                return;
            default:
                return;
        }
    }
}

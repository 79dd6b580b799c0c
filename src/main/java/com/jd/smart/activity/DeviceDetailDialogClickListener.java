package com.jd.smart.activity;

import android.content.DialogInterface;

/**
 * Dismisses the unbind confirmation and sends the unbind request for the device.
 */
class DeviceDetailDialogClickListener implements DialogInterface.OnClickListener {
    final DeviceDetailActivity activity;

    DeviceDetailDialogClickListener(DeviceDetailActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.unbindDevice(activity.feedId);
    }
}

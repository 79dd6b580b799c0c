/*
 * Closes the prompt and force-unbinds the settings activity's device with flag "1", while the
 * delete confirmation passes "0".
 */
package com.jd.smart.activity;

import android.view.View;

/**
 * Dismisses the dialog and unbinds the device with flag "1".
 */
class ShareDialogCancelListener implements View.OnClickListener {
    final DeviceSettingActivity activity;
    final PromptDialog dialog;

    ShareDialogCancelListener(DeviceSettingActivity a, PromptDialog dialog) {
        this.activity = a;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.unbindDeviceForce(activity.feedId, "1");
    }
}

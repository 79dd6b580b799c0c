package com.jd.smart.activity;

import android.view.View;

/**
 * Dismisses the dialog and unbinds the device, deleting its data when the checkbox is ticked.
 */
class ShareToggleConfirmListener implements View.OnClickListener {
    final DeviceSettingActivity activity;
    final PromptDialog dialog;

    ShareToggleConfirmListener(DeviceSettingActivity a, PromptDialog dialog) {
        this.activity = a;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.unbindDevice(activity.feedId, activity.deleteChecked ? "1" : "0");
    }
}

/*
 * Closes the prompt dialog only, leaving the device and the settings activity's state unchanged.
 */
package com.jd.smart.activity;

import android.view.View;

/**
 * Dismisses the prompt dialog.
 */
class ShareDialogDismissListener implements View.OnClickListener {
    final DeviceSettingActivity activity;
    final PromptDialog dialog;

    ShareDialogDismissListener(DeviceSettingActivity a, PromptDialog dialog) {
        this.activity = a;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}

/*
 * Closes the prompt dialog and blanks the settings activity's unbind button label; both the dialog
 * and the activity are fixed when the listener is built.
 */
package com.jd.smart.activity;

import android.view.View;

/**
 * Dismisses the dialog and clears the unbind button text.
 */
class ClearTextClickListener implements View.OnClickListener {
    final DeviceSettingActivity activity;
    final PromptDialog dialog;

    ClearTextClickListener(DeviceSettingActivity a, PromptDialog dialog) {
        this.activity = a;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.unbindButton.setText("");
    }
}

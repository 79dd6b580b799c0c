/*
 * Handles a dialog button by closing the prompt and then blanking the owning activity's
 * unbindButton label.
 */
package com.jd.smart.activity;

import android.view.View;

class ClearTextClickListener2 implements View.OnClickListener {

    final DeviceSettingActivityV3 activity;
    final PromptDialog dialog;

    ClearTextClickListener2(DeviceSettingActivityV3 owner, PromptDialog promptDialog) {
        activity = owner;
        dialog = promptDialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
        this.activity.unbindButton.setText("");
    }
}

/*
 * Handles a dialog confirm by closing the prompt and then deleting the activity's feedId, passing
 * "1" when the activity's deleteChecked flag is set and "0" otherwise.
 */
package com.jd.smart.activity;

import android.view.View;

class ShareConfirmListener implements View.OnClickListener {

    final PromptDialog dialog;
    final DeviceSettingActivityV3 activity;

    ShareConfirmListener(DeviceSettingActivityV3 owner, PromptDialog promptDialog) {
        activity = owner;
        dialog = promptDialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
        // CheckboxToggleListener2 flips deleteChecked, so the value sent matches the checkbox
        // state at the moment of confirmation.
        activity.deleteDevice(this.activity.feedId, activity.deleteChecked ? "1" : "0");
    }
}

/*
 * Handles a dialog confirm by dismissing the prompt and then unbinding the activity's current
 * feedId with the flag "1", unlike the "0" that the delete prompts pass.
 */
package com.jd.smart.activity;

import android.view.View;

class ConfirmEnableListener implements View.OnClickListener {

    final DeviceSettingActivityV3 activity;
    final PromptDialog dialog;

    ConfirmEnableListener(DeviceSettingActivityV3 owner, PromptDialog promptDialog) {
        activity = owner;
        dialog = promptDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.unbindDevice(activity.feedId, "1");
    }
}

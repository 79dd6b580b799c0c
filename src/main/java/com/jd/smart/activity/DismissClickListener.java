package com.jd.smart.activity;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final PromptDialog dialog;
    final DeviceSettingActivityV3 activity;

    DismissClickListener(DeviceSettingActivityV3 owner, PromptDialog promptDialog) {
        activity = owner;
        dialog = promptDialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}

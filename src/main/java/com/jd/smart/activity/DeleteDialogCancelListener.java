package com.jd.smart.activity;

import android.view.View;

/**
 * 删除确认框的取消：只关闭对话框。
 */
class DeleteDialogCancelListener implements View.OnClickListener {
    final DeviceSettingActivity activity;
    final PromptDialog dialog;

    DeleteDialogCancelListener(DeviceSettingActivity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

/*
 * Asks for confirmation before deleting one rule by opening a PromptDialog with a title and cancel
 * and confirm buttons. The confirm listener receives this listener and reaches the activity and
 * the rule's id through its holder and options fields.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.model.device_connection.DCOptions;

/**
 * This is the listener class to handle the click to delete an ifttt
 */
class DeleteIftttClickListener implements View.OnClickListener {
    final DeviceConnectActivity.DeviceAdapter holder;
    final DCOptions options;

    DeleteIftttClickListener(DeviceConnectActivity.DeviceAdapter holder, DCOptions options) {
        this.holder = holder;
        this.options = options;
    }

    @Override
    public void onClick(View view) {
        PromptDialog dialog = new PromptDialog(holder.activity.activity, R.style.jdPromptDialog);
        dialog.title = "确定删除该互联？";
        dialog.show();
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setCancelListener(new CancelDialogClickListener(this, dialog));
        dialog.setConfirmListener(new ConfirmDeleteIftttClickListener(this, dialog));
    }
}

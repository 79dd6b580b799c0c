package com.jd.smart.activity.msg_center;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

/**
 * Confirm button of the delete dialog: sends the delete, then closes the dialog.
 */
class DeviceMsgDeleteConfirmListener implements View.OnClickListener {
    final DeviceMsgLongClickListener parent;
    final PromptDialog dialog;

    DeviceMsgDeleteConfirmListener(DeviceMsgLongClickListener parent, PromptDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // feed_id is parsed as a long; a non-numeric or null value skips the delete, and the dialog
        // is still dismissed.
        try {
            parent.adapter.ui.deleteMessage(parent.msg.getMsg_id(), Long.parseLong(parent.msg.getFeed_id()), parent.adapter.getList().indexOf(parent.msg));
        } catch (NumberFormatException e) {
            // no usable feed id, so there is nothing to delete
        }
        dialog.dismiss();
    }
}

/*
 * Confirm button of the IFTTT delete dialog. It asks the list screen to delete the message by its
 * id and by its current index in the adapter's list, then closes the dialog.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class IFTTTMsgDeleteConfirmListener implements View.OnClickListener {
    final IFTTTMsgLongClickListener parent;
    final PromptDialog dialog;

    IFTTTMsgDeleteConfirmListener(IFTTTMsgLongClickListener parent, PromptDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // indexOf runs at tap time, so a row that has moved since the long press is still found.
        parent.adapter.ui.deleteMessage(parent.msg.getMsg_id(), parent.adapter.getList().indexOf(parent.msg));
        dialog.dismiss();
    }
}

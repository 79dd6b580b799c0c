/*
 * Delete button of the confirm dialog for a long-pressed system message: it asks SysMsgListUI to
 * delete by message id and by the message's current index in the adapter list, then closes the
 * dialog.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class SysMsgDeleteConfirmListener implements View.OnClickListener {
    final PromptDialog dialog;
    final SysMsgLongClickListener parent;

    SysMsgDeleteConfirmListener( SysMsgLongClickListener sysMsgLongClickListener, PromptDialog promptDialog ) {
        this.parent = sysMsgLongClickListener;
        this.dialog = promptDialog;
    }

    @Override
    public void onClick( View view ) {
        // The index comes from indexOf at click time, not from the position stored in the
        // long-click listener.
        SysMsgListUI.callDeleteMessage( this.parent.adapter.ui, this.parent.msg.getMsg_id(), this.parent.adapter.getList().indexOf( this.parent.msg ) );
        this.dialog.dismiss();
    }
}

/*
 * On a long press of an IFTTT message row, opens a delete confirmation dialog whose confirm button
 * passes the row's message to IFTTTMsgDeleteConfirmListener. Returning false leaves the press
 * unconsumed.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.model.pushMsg.SMModel;

class IFTTTMsgLongClickListener implements View.OnLongClickListener {
    final IFTTTMsgListUI.IFTTTMsgAdapter adapter;
    final SMModel msg;
    /**
     * The stored position is not used for the delete; the confirm listener finds the index with
     * indexOf.
     */
    final int position;

    IFTTTMsgLongClickListener(IFTTTMsgListUI.IFTTTMsgAdapter adapter, SMModel msg, int position) {
        this.adapter = adapter;
        this.msg = msg;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        final PromptDialog dialog = new PromptDialog(adapter.context,
                R.style.jdPromptDialog);
        dialog.title = "确定要删除这条消息吗？";
        dialog.show();
        dialog.setConfirmText("删除");
        dialog.setCancelText("取消");
        dialog.setConfirmListener(new IFTTTMsgDeleteConfirmListener(this, dialog));
        return false;
    }
}

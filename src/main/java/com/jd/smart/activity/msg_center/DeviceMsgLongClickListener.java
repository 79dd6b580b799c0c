/*
 * On a long press of a device message row, opens a confirmation dialog whose confirm button passes
 * the row's message to DeviceMsgDeleteConfirmListener. Returning false means the press is not
 * reported as consumed.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.model.pushMsg.SMModel;

class DeviceMsgLongClickListener implements View.OnLongClickListener {
    final DeviceMsgListUI.DeviceMsgListAdapter adapter;
    final SMModel msg;
    /**
     * The stored position is not what the delete uses; the confirm listener looks up the message's
     * index in the list at tap time.
     */
    final int position;

    DeviceMsgLongClickListener(DeviceMsgListUI.DeviceMsgListAdapter adapter, SMModel msg, int position) {
        this.adapter = adapter;
        this.msg = msg;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        final PromptDialog dialog = new PromptDialog(adapter.ui.activity,
                R.style.jdPromptDialog);
        dialog.title = "确定要删除这条消息吗？";
        dialog.show();
        dialog.setConfirmText("删除");
        dialog.setCancelText("取消");
        dialog.setConfirmListener(new DeviceMsgDeleteConfirmListener(this, dialog));
        return false;
    }
}

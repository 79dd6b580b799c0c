/*
 * Long-press handler for a system message row: it opens a PromptDialog asking to confirm deletion,
 * sets the delete and cancel texts, and attaches SysMsgDeleteConfirmListener to the confirm
 * button.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.model.pushMsg.SMModel;

class SysMsgLongClickListener implements View.OnLongClickListener {
    final SysMsgListUI.SysMsgAdapter adapter;
    final SMModel msg;
    final int position;

    SysMsgLongClickListener( SysMsgListUI.SysMsgAdapter sysMsgAdapter, SMModel sMModel, int i ) {
        this.adapter = sysMsgAdapter;
        this.msg = sMModel;
        this.position = i;
    }

    @Override
    public boolean onLongClick( View view ) {
        PromptDialog promptDialog = new PromptDialog( this.adapter.context, R.style.jdPromptDialog );
        promptDialog.title = "确定要删除这条消息吗？";
        promptDialog.show();
        promptDialog.setConfirmText( "删除" );
        promptDialog.setCancelText( "取消" );
        promptDialog.setConfirmListener( new SysMsgDeleteConfirmListener( this, promptDialog ) );
        // Returning false leaves the long press unconsumed, so other handling of the press, such
        // as a click on release, can still run.
        return false;
    }
}

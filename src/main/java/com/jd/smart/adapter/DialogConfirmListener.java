package com.jd.smart.adapter;

import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.adddevice.Step21Activity;

class DialogConfirmListener implements View.OnClickListener {
    final PromptDialog dialog;
    final ActivateResponseHandler owner;

    DialogConfirmListener(ActivateResponseHandler actRespHandler, PromptDialog dialog) {
        owner = actRespHandler;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        ((Step21Activity) owner.owner.activity).hideLoading(owner.owner.activity);
    }


}

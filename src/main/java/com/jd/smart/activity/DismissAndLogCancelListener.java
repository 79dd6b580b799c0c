/*
 * Cancel handler for the prompt dialog: it dismisses the dialog and logs a fixed analytics event.
 * Unlike the confirm handler, it leaves the usage records alone.
 */
package com.jd.smart.activity;

import android.view.View;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class DismissAndLogCancelListener implements View.OnClickListener {
    final UsageRecordUI activity;
    final PromptDialog dialog;

    DismissAndLogCancelListener(UsageRecordUI activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.dialog.dismiss();
        MobJaAgentProxy.onEvent(this.activity.activity, "weilian_201607053|75");
    }
}

package com.jd.smart.activity;

import android.view.View;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

/**
 * Confirm handler for the prompt dialog: dismisses it, logs the tap event, then runs the
 * activity's clearing of the usage records.
 */
class DismissAndLogOkListener implements View.OnClickListener {
    final UsageRecordUI activity;
    final PromptDialog dialog;

    DismissAndLogOkListener(UsageRecordUI activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.dialog.dismiss();
        // Event id must stay distinct from the cancel listener's id so the two taps are counted
        // apart.
        MobJaAgentProxy.onEvent(this.activity.activity, "weilian_201607053|74");
        this.activity.clearRecords();
    }
}

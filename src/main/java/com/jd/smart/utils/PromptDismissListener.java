/*
 * Handles the update prompt's cancel button. It stores the current time under
 * pref_user/upgrade_prompt, which UpdateCheckCallback reads to hold back the optional prompt, then
 * dismisses the dialog and reports an event through MobJaAgentProxy.
 */
package com.jd.smart.utils;

import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class PromptDismissListener implements android.view.View.OnClickListener {
    final UpdateCheckCallback owner;
    final PromptDialog dialog;

    PromptDismissListener(UpdateCheckCallback owner, PromptDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        //记录用户的版本更新提醒时间
        PreferenceUtil.putValue(owner.context, "pref_user", "upgrade_prompt", System.currentTimeMillis());
        dialog.dismiss();

        MobJaAgentProxy.onEvent(owner.context, "JDweilink_201506253|90");
    }
}

/*
 * Handles the update prompt's confirm button. It reports an event, starts UpdateApkService with
 * the version's download url and the file name smart_device, finishes every activity when the
 * update is forced, and dismisses the dialog.
 */
package com.jd.smart.utils;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.jd.smart.model.VersionModel;
import com.jd.smart.update.UpdateApkService;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class UpgradeClickListener implements android.view.View.OnClickListener {
    final UpdateCheckCallback owner;
    final VersionModel versionModel;
    final boolean forcedUpdate;
    final PromptDialog dialog;

    UpgradeClickListener(UpdateCheckCallback owner, VersionModel versionModel, boolean forcedUpdate, PromptDialog dialog) {
        this.owner = owner;
        this.versionModel = versionModel;
        this.forcedUpdate = forcedUpdate;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        MobJaAgentProxy.onEvent(owner.context, "JDweilink_201506253|88");

        Intent intent = new Intent();
        intent.putExtra("url", versionModel.getUrl());
        intent.putExtra("fileName", "smart_device");
        intent.setClass(owner.context, UpdateApkService.class);
        owner.context.startService(intent);

        // A forced update closes all of the app's activities, leaving the started download service
        // as the only work going on.
        if (forcedUpdate) {
            ActivityStackManager.getInstance().finishAllActivities();
        }

        dialog.dismiss();

    }
}

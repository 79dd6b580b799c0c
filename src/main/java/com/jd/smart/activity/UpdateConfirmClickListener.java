/*
 * Click handler for an update prompt. It reports an event and starts UpdateApkService with the
 * versionModel URL and the file name smart_device. When forceUpdate is set,
 * ActivityStackManager.finishAllActivities is called after the service has been started. The
 * dialog is dismissed last.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.view.View;

import com.jd.smart.update.UpdateApkService;
import com.jd.smart.utils.ActivityStackManager;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class UpdateConfirmClickListener
  implements View.OnClickListener
{
  final SystemSettingActivity activity;
  final boolean forceUpdate;
  final PromptDialog dialog;
  
  UpdateConfirmClickListener(SystemSettingActivity paramSystemSettingActivity, boolean paramBoolean, PromptDialog paramPromptDialog)
  {
    this.activity = paramSystemSettingActivity;
    this.forceUpdate = paramBoolean;
    this.dialog = paramPromptDialog;
  }
  
  @Override
  public void onClick(View paramView)
  {
    MobJaAgentProxy.onEvent(this.activity.activity, "JDweilink_201506253|88");
    Intent localIntent = new Intent();
    // versionModel must be non-null here; VersionCheckCallback sets it to null whenever it finds
    // no newer version.
    localIntent.putExtra("url", this.activity.versionModel.getUrl());
    localIntent.putExtra("fileName", "smart_device");
    localIntent.setClass(this.activity.activity, UpdateApkService.class);
    this.activity.activity.startService(localIntent);
    if (this.forceUpdate) {
      ActivityStackManager.getInstance().finishAllActivities();
    }
    this.dialog.dismiss();
  }
}

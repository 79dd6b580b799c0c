/*
 * Click handler that stores the current time, as a Long from System.currentTimeMillis, under
 * upgrade_prompt in the pref_user preferences. It then dismisses the dialog and reports the same
 * event id as UpgradeDismissClickListener.
 */
package com.jd.smart.activity;

import android.view.View;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.jd.smart.utils.PreferenceUtil;

class UpgradePromptClickListener
  implements View.OnClickListener
{
  final SystemSettingActivity activity;
  final PromptDialog dialog;
  
  UpgradePromptClickListener(SystemSettingActivity paramSystemSettingActivity, PromptDialog paramPromptDialog)
  {
    this.activity = paramSystemSettingActivity;
    this.dialog = paramPromptDialog;
  }
  
  @Override
  public void onClick(View paramView)
  {
    PreferenceUtil.putValue(this.activity, "pref_user", "upgrade_prompt", Long.valueOf(System.currentTimeMillis()));
    this.dialog.dismiss();
    MobJaAgentProxy.onEvent(this.activity.activity, "JDweilink_201506253|89");
  }
}

/*
 * Click handler that dismisses the upgrade prompt and reports an event through MobJaAgentProxy.
 * Unlike UpgradePromptClickListener, it writes no preference, so no timestamp is stored.
 */
package com.jd.smart.activity;

import android.view.View;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class UpgradeDismissClickListener
  implements View.OnClickListener
{
  final SystemSettingActivity activity;
  final PromptDialog dialog;
  
  UpgradeDismissClickListener(SystemSettingActivity paramSystemSettingActivity, PromptDialog paramPromptDialog)
  {
    this.activity = paramSystemSettingActivity;
    this.dialog = paramPromptDialog;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.dialog.dismiss();
    MobJaAgentProxy.onEvent(this.activity.activity, "JDweilink_201506253|89");
  }
}

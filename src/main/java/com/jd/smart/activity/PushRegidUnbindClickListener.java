/*
 * Click handler for a SystemSettingActivity prompt. It reads pushRegid from the pref_user
 * preferences and, when the value is not empty, passes it to unbindPushRegid. The dialog is
 * dismissed in both cases, so closing never waits on the unbind call.
 */
package com.jd.smart.activity;

import android.view.View;

import com.jd.smart.utils.PreferenceUtil;

class PushRegidUnbindClickListener
  implements View.OnClickListener
{
  final SystemSettingActivity activity;
  final PromptDialog dialog;
  
  PushRegidUnbindClickListener(SystemSettingActivity paramSystemSettingActivity, PromptDialog paramPromptDialog)
  {
    this.activity = paramSystemSettingActivity;
    this.dialog = paramPromptDialog;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (!PreferenceUtil.getValue(this.activity, "pref_user", "pushRegid", "").equals("")) {
      this.activity.unbindPushRegid(PreferenceUtil.getValue(this.activity, "pref_user", "pushRegid", ""));
    }
    this.dialog.dismiss();
  }
}

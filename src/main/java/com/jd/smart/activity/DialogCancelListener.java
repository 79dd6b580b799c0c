/*
 * Cancel listener for a SystemSettingActivity dialog. On cancel it dismisses the dialog and
 * reports a fixed event id through MobJaAgentProxy, with the activity as context.
 */
package com.jd.smart.activity;

import android.content.DialogInterface;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final SystemSettingActivity activity;
  
  DialogCancelListener(SystemSettingActivity paramSystemSettingActivity)
  {
    this.activity = paramSystemSettingActivity;
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    paramDialogInterface.dismiss();
    MobJaAgentProxy.onEvent(this.activity, "weilian_201607054|10");
  }
}

/*
 * Click handler that sends the com.jd.smart.upgrade_stop broadcast, then dismisses
 * TransparentActivity's upgradeDialog and finishes that activity. The broadcast goes out before
 * the screen closes.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.view.View;

class UpgradeStopClickListener
  implements View.OnClickListener
{
  final TransparentActivity activity;
  
  UpgradeStopClickListener(TransparentActivity paramTransparentActivity)
  {
    this.activity = paramTransparentActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.jd.smart.upgrade_stop");
    this.activity.sendBroadcast(localIntent);
    this.activity.upgradeDialog.dismiss();
    this.activity.finish();
  }
}

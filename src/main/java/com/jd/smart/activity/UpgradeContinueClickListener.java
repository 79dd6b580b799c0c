/*
 * Click handler that sends the com.jd.smart.upgrade_goon broadcast, then dismisses
 * TransparentActivity's upgradeDialog and finishes that activity. The broadcast goes out before
 * the screen closes.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.view.View;

class UpgradeContinueClickListener
  implements View.OnClickListener
{
  final TransparentActivity activity;
  
  UpgradeContinueClickListener(TransparentActivity paramTransparentActivity)
  {
    this.activity = paramTransparentActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.jd.smart.upgrade_goon");
    this.activity.sendBroadcast(localIntent);
    this.activity.upgradeDialog.dismiss();
    this.activity.finish();
  }
}

/*
 * Click handler that finishes UsageExperienceActivity whenever the view it is attached to is
 * clicked.
 */
package com.jd.smart.activity;

import android.view.View;

class UsageExperienceCloseListener
  implements View.OnClickListener
{
  final UsageExperienceActivity activity;
  
  UsageExperienceCloseListener(UsageExperienceActivity paramUsageExperienceActivity)
  {
    this.activity = paramUsageExperienceActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}

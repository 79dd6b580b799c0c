/*
 * Runnable that scrolls the activity's calendar scroll view vertically to five times
 * getWeekViewHeight; for example, a 120 px row gives y = 600.
 */
package com.jd.smart.activity;

class CalendarScrollRunnable
  implements Runnable
{
  final TreadmillTaskActivity activity;
  
  CalendarScrollRunnable(TreadmillTaskActivity paramTreadmillTaskActivity)
  {
    this.activity = paramTreadmillTaskActivity;
  }
  
  @Override
  public void run()
  {
    this.activity.scrollView.scrollTo(0, this.activity.scrollView.getWeekViewHeight() * 5);
  }
}

package com.jd.smart.activity;

import android.widget.ScrollView;

import com.jd.smart.calendar.CalendarScrollView;

/**
 * Toggles the week pager from the vertical scroll position of the month calendar.
 */
class CalendarScrollListener
  implements CalendarScrollView.OnScrollChangedListener
{
  final TreadmillTaskActivity activity;
  
  CalendarScrollListener(TreadmillTaskActivity paramTreadmillTaskActivity)
  {
    this.activity = paramTreadmillTaskActivity;
  }
  
  @Override
  public void onScrollChanged(ScrollView paramScrollView, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // paramInt2 is the new scroll y and paramInt4 the old one; negative overscroll values are
    // ignored.
    if ((paramInt4 >= 0) && (paramInt2 >= 0))
    {
      // show the week pager once the selected week has been scrolled past
      if (paramInt2 <= this.activity.scrollView.getWeekViewHeight() * (this.activity.selectedDate.get(4) - 1))
      {
        if (this.activity.weekViewPager.getVisibility() != 8) {
          this.activity.weekViewPager.setVisibility(8);
        }
      }
      else if (this.activity.weekViewPager.getVisibility() != 0) {
        this.activity.weekViewPager.setVisibility(0);
      }
    }
  }
}

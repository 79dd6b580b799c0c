package com.jd.smart.activity;

import android.view.View;
import android.widget.ScrollView;

import com.jd.smart.calendar.CalendarScrollView;

import java.util.Calendar;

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
  public void onScrollChanged(ScrollView paramScrollView, int x, int y, int oldX, int oldY)
  {
    // y is the new scroll y and oldY the old one; negative overscroll values are
    // ignored.
    if ((oldY >= 0) && (y >= 0))
    {
      // show the week pager once the selected week has been scrolled past
      if (y <= this.activity.scrollView.getWeekViewHeight() * (this.activity.selectedDate.get(Calendar.WEEK_OF_MONTH) - 1))
      {
        if (this.activity.weekViewPager.getVisibility() != View.GONE) {
          this.activity.weekViewPager.setVisibility(View.GONE);
        }
      }
      else if (this.activity.weekViewPager.getVisibility() != View.VISIBLE) {
        this.activity.weekViewPager.setVisibility(View.VISIBLE);
      }
    }
  }
}

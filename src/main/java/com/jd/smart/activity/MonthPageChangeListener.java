package com.jd.smart.activity;

import android.support.v4.view.ViewPager;

import java.util.Calendar;

/**
 * Paging the month calendar selects the selected day's counterpart on the new page.
 */
class MonthPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final TreadmillTaskActivity activity;

    MonthPageChangeListener(TreadmillTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (position != activity.monthAdapter.getCurrentPosition()) {
            Calendar date = activity.monthAdapter.getPageDate(position);
            activity.onDateChanged(date);
        }
    }
}

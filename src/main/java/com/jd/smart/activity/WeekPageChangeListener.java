package com.jd.smart.activity;

import android.support.v4.view.ViewPager;

import java.util.Calendar;

/**
 * Paging the week calendar selects the selected day's counterpart on the new page.
 */
class WeekPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final TreadmillTaskActivity activity;

    WeekPageChangeListener(TreadmillTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (position != activity.weekAdapter.getCurrentPosition()) {
            Calendar date = activity.weekAdapter.getPageDate(position);
            activity.onDateChanged(date);
        }
    }
}

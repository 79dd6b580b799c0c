/*
 * Reacts to a change on the birthday year wheel. It shows an age, taken as the calendar's current
 * year minus the chosen year. It also rebuilds the day wheel's range for the month that is
 * currently selected. The day-count logic matches the month listener's, but here the leap-year
 * test uses the new year rather than the year wheel's current item.
 */
package com.jd.smart.activity.ownner_msg;

import com.jd.smart.view.WheelTimmerView;
import com.jd.smart.view.wheel.NumericWheelAdapter;
import com.jd.smart.view.wheel.WheelChangeListener;

import java.util.Calendar;
import java.util.List;

class BirthdayYearListener implements WheelChangeListener {
    final OwnerBirthdayActivity activity;
    final List thirtyOneDayMonths;
    final List thirtyDayMonths;

    BirthdayYearListener(OwnerBirthdayActivity activity, List thirtyOneDayMonths, List thirtyDayMonths) {
        this.activity = activity;
        this.thirtyOneDayMonths = thirtyOneDayMonths;
        this.thirtyDayMonths = thirtyDayMonths;
    }

    @Override
    public void onWheelChanged(WheelTimmerView wheel, int oldValue,
                               int newValue) {
        // newValue is an offset from minYear, so index 0 is minYear itself.
        int year = activity.minYear + newValue;

        // Shows the difference of the two years, so a year 30 below the calendar's current year
        // shows 30.
        activity.valueView
                .setText((new StringBuilder()).append(activity.calendar
                        .get(Calendar.YEAR) - year).toString());
        if (thirtyOneDayMonths.contains(String.valueOf(activity.monthWheel
                .getCurrentItem() + 1)))
            activity.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        else if (thirtyDayMonths.contains(String.valueOf(activity.monthWheel
                .getCurrentItem() + 1)))
            activity.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        else {
            // Gregorian leap rule: a year divisible by 400 gets 29 days, and one divisible by 100
            // but not by 400 gets 28. Only this branch resets the day wheel to day 1.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                activity.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            else
                activity.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            activity.dayWheel.setCurrentItem(0);
        }
    }
}

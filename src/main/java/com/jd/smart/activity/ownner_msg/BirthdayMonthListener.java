/*
 * Keeps the day wheel in step with the month wheel of the birthday picker, so the day range
 * matches the newly chosen month. The two lists hold month numbers as strings. A month in neither
 * list is handled as February, and the year on the year wheel then decides between 29 and 28 days.
 */
package com.jd.smart.activity.ownner_msg;

import com.jd.smart.view.WheelTimmerView;
import com.jd.smart.view.wheel.NumericWheelAdapter;
import com.jd.smart.view.wheel.WheelChangeListener;

import java.util.List;

class BirthdayMonthListener implements WheelChangeListener {
    final OwnerBirthdayActivity activity;
    final List thirtyOneDayMonths;
    final List thirtyDayMonths;

    BirthdayMonthListener(OwnerBirthdayActivity activity, List thirtyOneDayMonths, List thirtyDayMonths) {
        this.activity = activity;
        this.thirtyOneDayMonths = thirtyOneDayMonths;
        this.thirtyDayMonths = thirtyDayMonths;
    }

    @Override
    public void onWheelChanged(WheelTimmerView wheel, int oldValue,
                               int newValue) {
        // newValue is the zero-based wheel index, so adding 1 gives the month number; index 0 is
        // looked up as "1".
        if (thirtyOneDayMonths.contains(String.valueOf(newValue + 1)))
            activity.dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        else if (thirtyDayMonths.contains(String.valueOf(newValue + 1)))
            activity.dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        else {
            // Year wheel index plus minYear gives the calendar year, tested with the Gregorian
            // rule: divisible by 4 and not by 100, or divisible by 400. A year divisible by 100
            // but not by 400 gets 28 days.
            if (((activity.yearWheel.getCurrentItem() + activity.minYear) % 4 == 0 && (activity.yearWheel
                    .getCurrentItem() + activity.minYear) % 100 != 0)
                    || (activity.yearWheel.getCurrentItem() + activity.minYear) % 400 == 0)
                activity.dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            else
                activity.dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            // Only the February branch moves the day wheel back to its first item, day 1.
            activity.dayWheel.setCurrentItem(0);
        }
    }
}

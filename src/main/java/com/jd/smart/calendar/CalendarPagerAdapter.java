package com.jd.smart.calendar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Pages of the plan calendar between January of the start year and December of the end year:
 * one page per month (type 0) or per week starting on Sunday (type 1).
 */
public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private int startYear = 2010;
    private int endYear = 2030;
    private int calendarType = CalendarFragment.TYPE_MONTH;
    private Calendar selectedDate;
    private int currentPosition;
    private final SparseArray<Object> registeredFragments = new SparseArray<Object>();

    public CalendarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public void setCalendarType(int calendarType) {
        this.calendarType = calendarType;
    }

    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public SparseArray<Object> getRegisteredFragments() {
        return registeredFragments;
    }

    /** The Sunday on or before January 1st of the start year. */
    private Calendar firstWeekStart() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear, Calendar.JANUARY, 1);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c;
    }

    private static long dayNumber(Calendar c) {
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / DAY_MS;
    }

    /** The page showing the date. */
    public int getPosition(Calendar date) {
        if (date == null) {
            return 0;
        }
        int position;
        if (calendarType == CalendarFragment.TYPE_MONTH) {
            position = (date.get(Calendar.YEAR) - startYear) * 12 + date.get(Calendar.MONTH);
        } else {
            Calendar day = (Calendar) date.clone();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            position = (int) ((dayNumber(day) - dayNumber(firstWeekStart())) / 7);
        }
        return Math.max(0, Math.min(getCount() - 1, position));
    }

    /** The first day of the page. */
    public Calendar getPageStart(int position) {
        if (calendarType == CalendarFragment.TYPE_MONTH) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(startYear + position / 12, position % 12, 1);
            return c;
        }
        Calendar c = firstWeekStart();
        c.add(Calendar.DAY_OF_MONTH, position * 7);
        return c;
    }

    /**
     * The date to select when the page is shown: the selected day's counterpart on that page
     * (same day of the month, or same weekday).
     */
    public Calendar getPageDate(int position) {
        Calendar start = getPageStart(position);
        Calendar selected = selectedDate != null ? selectedDate : Calendar.getInstance();
        if (calendarType == CalendarFragment.TYPE_MONTH) {
            int day = Math.min(selected.get(Calendar.DAY_OF_MONTH), start.getActualMaximum(Calendar.DAY_OF_MONTH));
            start.set(Calendar.DAY_OF_MONTH, day);
        } else {
            start.add(Calendar.DAY_OF_MONTH, selected.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        }
        return start;
    }

    @Override
    public int getCount() {
        if (calendarType == CalendarFragment.TYPE_MONTH) {
            return (endYear - startYear + 1) * 12;
        }
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(endYear, Calendar.DECEMBER, 31);
        return (int) ((dayNumber(end) - dayNumber(firstWeekStart())) / 7) + 1;
    }

    @Override
    public Fragment getItem(int position) {
        return CalendarFragment.newInstance(calendarType, getPageStart(position), selectedDate);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }
}

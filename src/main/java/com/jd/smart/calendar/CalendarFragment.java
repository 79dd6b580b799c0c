package com.jd.smart.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * One page of the plan calendar: a month (type 0, six week rows) or a week (type 1, one row).
 * Tapping a day tells the host activity through {@link OnDateChangedListener}.
 */
public class CalendarFragment extends Fragment implements View.OnClickListener {

    /** Implemented by the activity showing the calendar. */
    public interface OnDateChangedListener {
        void onDateChanged(Calendar date);
    }

    public static final int TYPE_MONTH = 0;
    public static final int TYPE_WEEK = 1;

    private int type;
    private Calendar pageStart;
    private Calendar selectedDate;
    private LinearLayout root;

    /** A page starting at pageStart (first day of the month, or the Sunday of the week). */
    public static CalendarFragment newInstance(int type, Calendar pageStart, Calendar selectedDate) {
        CalendarFragment fragment = new CalendarFragment();
        fragment.type = type;
        fragment.pageStart = (Calendar) pageStart.clone();
        fragment.selectedDate = selectedDate == null ? null : (Calendar) selectedDate.clone();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("pageStart", (Calendar) pageStart.clone());
        args.putSerializable("selectedDate", selectedDate == null ? null : (Calendar) selectedDate.clone());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && pageStart == null) {
            type = args.getInt("type");
            pageStart = (Calendar) args.getSerializable("pageStart");
            if (selectedDate == null) {
                selectedDate = (Calendar) args.getSerializable("selectedDate");
            }
        }
    }

    static int rowHeight(Context context) {
        return (int) (44 * context.getResources().getDisplayMetrics().density);
    }

    public void setSelectedDate(Calendar date) {
        selectedDate = date == null ? null : (Calendar) date.clone();
        if (root != null) {
            fill();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (pageStart != null) {
            fill();
        }
        return root;
    }

    private void fill() {
        root.removeAllViews();
        Context context = root.getContext();
        Calendar day = (Calendar) pageStart.clone();
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        int rows = type == TYPE_MONTH ? 6 : 1;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                boolean inPage = type == TYPE_WEEK || day.get(Calendar.MONTH) == pageStart.get(Calendar.MONTH);
                cell.setTextColor(inPage ? Color.DKGRAY : Color.LTGRAY);
                if (sameDay(day, selectedDate)) {
                    cell.setTextColor(Color.WHITE);
                    cell.setBackgroundColor(0xff26da83);
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }
                cell.setTag(day.clone());
                cell.setOnClickListener(this);
                row.addView(cell, new LinearLayout.LayoutParams(0, rowHeight(context), 1f));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            root.addView(row);
        }
    }

    static boolean sameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onClick(View v) {
        Calendar date = (Calendar) v.getTag();
        if (getActivity() instanceof OnDateChangedListener) {
            ((OnDateChangedListener) getActivity()).onDateChanged((Calendar) date.clone());
        }
    }
}

package com.jd.smart.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll area of the plan calendar: the month calendar on top, the day's plan below. It
 * reports its scroll position so the screen can pin the week row once the month is scrolled away.
 */
public class CalendarScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener onScrollListener;

    public CalendarScrollView(Context context) {
        super(context);
    }

    public CalendarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    /** The height of one week row of the calendar, in pixels. */
    public int getWeekViewHeight() {
        return CalendarFragment.rowHeight(getContext());
    }

    /**
     * The least height of the scrolled content: the screen plus five week rows, so that the month
     * calendar can be scrolled up to its last row.
     */
    public int calculateMinHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels + 5 * getWeekViewHeight();
    }
}

/*
 * Fling listener for the treadmill chart pager. A swipe to the right of more than 120 px, made
 * while page 0 is showing, asks the fragment to load the previous period. Flings that move more
 * than 250 px vertically are ignored, and false is always returned, so the fling is never marked
 * as consumed.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;

import com.jd.smart.view.FlingGestureListener;

class TreadmillChartFlingListener extends FlingGestureListener {
    final TreadmillItemChartFragment chartFragment;

    TreadmillChartFlingListener(TreadmillItemChartFragment fragment) {
        this.chartFragment = fragment;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        if (Math.abs(e2.getY() - e1.getY()) > 250) {
            return false;
        }

        if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 0) {
            //左滑
        } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 0) {
            //右滑
            if (chartFragment.viewPager.getCurrentItem() == 0) {
                chartFragment.loadPreviousPeriod();
            }
        }

        return false;
    }
}

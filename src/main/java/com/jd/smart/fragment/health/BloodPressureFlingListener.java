/*
 * Turns flings on the blood pressure pager into range loads. A swipe to the right of more than 120
 * px, made while page 0 is showing, asks the fragment to load the previous range. A fling that
 * travels mostly vertically hands touch interception back to the pager's parent. False is returned
 * in every case, so the fling is never marked as consumed.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;

import com.jd.smart.view.FlingGestureListener;

class BloodPressureFlingListener extends FlingGestureListener {
    final BloodPressureCommonFragment bloodPressureFragment;

    BloodPressureFlingListener(BloodPressureCommonFragment fragment) {
        this.bloodPressureFragment = fragment;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        // Vertical travel over 250 px counts as a scroll rather than a page swipe, so the parent
        // is allowed to intercept touches again.
        if (Math.abs(e2.getY() - e1.getY()) > 250) {
            bloodPressureFragment.pager.getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }

        if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 0) {
            //左滑
        } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 0) {
            //右滑
            if (bloodPressureFragment.pager.getCurrentItem() == 0) {
                bloodPressureFragment.loadPreviousRange();
            }
        }

        return false;
    }
}

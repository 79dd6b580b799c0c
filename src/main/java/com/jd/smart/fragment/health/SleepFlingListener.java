/*
 * Turns a rightward swipe on the sleep screen into a request for the previous day when the pager
 * sits on its first page; the event is never consumed.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;

import com.jd.smart.view.FlingGestureListener;

class SleepFlingListener extends FlingGestureListener {
    final SleepItemFragment fragment;

    SleepFlingListener(SleepItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.jd.smart.view.FlingGestureListener, android.view.GestureDetector.SimpleOnGestureListener
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Ignored when either event is missing or vertical travel exceeds 250 px. A move from x
        // 100 to x 300 covers 200 px to the right, passing the 120 px threshold.
        if (!(e1 == null || e2 == null || Math.abs(e2.getY() - e1.getY()) > 250.0f)) {
            if (e1.getX() - e2.getX() <= 120.0f || Math.abs(velocityX) <= 0.0f) {
            }
            if (e2.getX() - e1.getX() > 120.0f && Math.abs(velocityX) > 0.0f && this.fragment.pager.getCurrentItem() == 0) {
                this.fragment.loadPreviousDay();
            }
        }
        return false;
    }
}

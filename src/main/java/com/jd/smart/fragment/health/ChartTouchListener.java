/*
 * Sends every touch on the view it is attached to through BodyFatOneDayFragment's gestureDetector.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;
import android.view.View;

class ChartTouchListener implements android.view.View.OnTouchListener {
    final BodyFatOneDayFragment fragment;

    ChartTouchListener(BodyFatOneDayFragment bodyfataggregatefragment)
    {
        fragment = bodyfataggregatefragment;

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Returning the detector's result marks the event as consumed whenever the detector
        // handles it.
        return fragment.gestureDetector.onTouchEvent(motionevent);
    }
}

/*
 * Forwards every touch on its view to the fragment's gesture detector and reports the event as
 * consumed exactly when the detector does.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;
import android.view.View;

class SleepTouchListener implements View.OnTouchListener {
    final SleepItemFragment fragment;

    SleepTouchListener(SleepItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        return this.fragment.gestureDetector.onTouchEvent(event);
    }
}

/*
 * Passes every touch on its view to the fragment's gestureDetector and returns the detector's
 * result, so the detector decides whether the touch is consumed.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;
import android.view.View;

class BloodPressureTouchListener implements View.OnTouchListener {

    final BloodPressureCommonFragment bloodPressureFragment;

    BloodPressureTouchListener(BloodPressureCommonFragment fragment) {
        this.bloodPressureFragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return bloodPressureFragment.gestureDetector.onTouchEvent(motionEvent);
    }
}

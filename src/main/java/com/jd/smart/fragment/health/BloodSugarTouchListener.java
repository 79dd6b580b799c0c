/*
 * Feeds every touch on the attached view into the BloodSugarCommonFragment's gestureDetector, and
 * returns whether the detector consumed it.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;
import android.view.View;

class BloodSugarTouchListener implements View.OnTouchListener {

    final BloodSugarCommonFragment fragment;

    BloodSugarTouchListener(BloodSugarCommonFragment bloodsugarcommonfragment) {
        fragment = bloodsugarcommonfragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        return fragment.gestureDetector.onTouchEvent(motionevent);
    }
}

/*
 * Forwards each touch on the attached view to the BodyFatCommonFragment's gestureDetector, and
 * reports whether the detector consumed it.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;
import android.view.View;

class BodyFatTouchListener implements View.OnTouchListener {

    final BodyFatCommonFragment fragment;

    BodyFatTouchListener(BodyFatCommonFragment bodyfatcommonfragment) {
        fragment = bodyfatcommonfragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        return fragment.gestureDetector.onTouchEvent(motionevent);
    }
}

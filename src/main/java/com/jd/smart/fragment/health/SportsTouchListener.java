/*
 * Forwards every touch on its view to the fragment's gesture detector and reports the event as
 * consumed exactly when the detector does.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;
import android.view.View;

class SportsTouchListener implements View.OnTouchListener {
    final SportsCommonFragment fragment;

    SportsTouchListener(SportsCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        return this.fragment.gestureDetector.onTouchEvent(event);
    }
}

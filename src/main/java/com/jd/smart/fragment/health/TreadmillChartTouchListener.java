/*
 * Hands every touch on its view to the chart fragment's gestureDetector and returns its result, so
 * the detector decides whether the touch is consumed.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;
import android.view.View;

class TreadmillChartTouchListener implements View.OnTouchListener {

    final TreadmillItemChartFragment chartFragment;

    TreadmillChartTouchListener(TreadmillItemChartFragment fragment) {
        this.chartFragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return chartFragment.gestureDetector.onTouchEvent(motionEvent);
    }
}

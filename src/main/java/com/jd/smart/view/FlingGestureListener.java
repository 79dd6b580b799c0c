package com.jd.smart.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the chart pagers' swipe listeners: it claims the touch so that flings reach onFling.
 */
public abstract class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public abstract boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}

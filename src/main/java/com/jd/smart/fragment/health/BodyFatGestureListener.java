/*
 * Turns a horizontal fling on a BodyFatCommonFragment's chart into a request for the previous
 * period, but only while the pager is at item 0.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;

import com.jd.smart.view.FlingGestureListener;

class BodyFatGestureListener extends FlingGestureListener {

    final BodyFatCommonFragment fragment;

    BodyFatGestureListener(BodyFatCommonFragment bodyfatcommonfragment) {
        fragment = bodyfatcommonfragment;
    }

    @Override
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        // A vertical drift over 250 px cancels the gesture. A left-to-right move of over 120 px
        // with nonzero velocity at item 0 calls loadPreviousPeriod. Returning false leaves the
        // event unconsumed.
        if (motionevent != null && motionevent1 != null && Math.abs(motionevent1.getY() - motionevent.getY()) <= 250F) {
            if (motionevent.getX() - motionevent1.getX() > 120F && Math.abs(f) > 0.0F) {
            }
            if (motionevent1.getX() - motionevent.getX() > 120F && Math.abs(f) > 0.0F && fragment.pager.getCurrentItem() == 0)
                fragment.loadPreviousPeriod();
        }
        return false;
    }
}

/*
 * Turns fling gestures into requests for earlier body-fat data. Only a mostly horizontal rightward
 * fling, made while the owning fragment's pager shows its first page, triggers a load.
 */
package com.jd.smart.fragment.health;

import android.view.MotionEvent;

import com.jd.smart.view.FlingGestureListener;

 class BodyFatSwipeListener extends FlingGestureListener {
    final BodyFatOneDayFragment fragment;
    BodyFatSwipeListener(BodyFatOneDayFragment bodyFatOneDayFragment)
    {
        fragment = bodyFatOneDayFragment;
    }

    @Override
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        if (motionevent != null && motionevent1 != null)
        {
            // Flings that drift more than 250 px vertically are ignored, so vertical scrolling
            // never loads data.
            if (Math.abs(motionevent1.getY() - motionevent.getY()) <= 250F)
            {
                if (motionevent.getX() - motionevent1.getX() > 120F && Math.abs(f) > 0F)
                {
                    // a swipe to the left does nothing
                } else
                if (motionevent1.getX() - motionevent.getX() > 120F && Math.abs(f) > 0F && fragment.pager.getCurrentItem() == 0)
                {
                    // Example: a fling from x=100 to x=300 with 40 px of vertical drift, while the
                    // pager is on index 0, loads earlier data. The same fling on index 1 does
                    // nothing.
                    fragment.loadEarlierData();
                }
                // Returns false on every path, so the fling is never reported as consumed.
                return false;
            }
        }
        return false;
    }
}

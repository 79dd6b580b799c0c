/*
 * DrawerLayout that looks at touches before its children do and makes the card home view leave
 * edit mode when a gesture starts outside a set rectangle. touchState remembers whether the
 * current gesture has moved since it went down. A tap outside the rectangle is consumed, while
 * drags pass on to the normal drawer handling.
 */
package com.jd.smart.home;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ScreenUtils;

public class MyDrawerLayout extends DrawerLayout {

    /**
     * Starts as an empty Rect, which contains no point, so before setRect any tap or drag leaves
     * edit mode.
     */
    private Rect rect;
    private CardHomeView drawerCallback;
    private int downX;
    private int downY;
    private int touchState;

    public MyDrawerLayout(Context c) {
        super(c);
        rect = new Rect();
    }

    public MyDrawerLayout(Context c, AttributeSet attrs) {
        super(c, attrs);
        rect = new Rect();
    }

    public MyDrawerLayout(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        rect = new Rect();
    }

    public Rect getRect() {
        return rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction is not masked, so actions from a second pointer match no case and pass
        // straight through.
        int action = ev.getAction();
        JdLog.logDefault("********** action = " + action); 
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            touchState = MotionEvent.ACTION_DOWN;
            break;
        case MotionEvent.ACTION_UP:
            // a tap that started outside the rect leaves edit mode and is consumed
            if (touchState != MotionEvent.ACTION_MOVE) {
                if (rect != null && !rect.contains(downX, downY)) {
                    if (drawerCallback != null) {
                        drawerCallback.exitEditMode();
                        return true;
                    }
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Runs on every move event of a gesture that began outside, so exitEditMode can be
            // called many times in one drag. The move itself is never consumed.
            if (rect != null && !rect.contains(downX, downY)) {
                if (drawerCallback != null) {
                    drawerCallback.exitEditMode();
                }
            }
            touchState = MotionEvent.ACTION_MOVE;
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Without a callback, touches are never consumed and edit mode is never left from here.
     */
    public void setDrawerMain(CardHomeView main) {
        drawerCallback = main;
    }

    public void setRect(Rect r) {
        // The caller's Rect is kept rather than copied and is shifted up by the status bar height
        // in place, so the caller's object changes too.
        rect = r;
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        r.offset(0, -statusBarHeight);
    }

}

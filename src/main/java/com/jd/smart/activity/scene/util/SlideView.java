package com.jd.smart.activity.scene.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Row that can be swiped left to uncover the actions laid out past its right edge (its last
 * child). The list forwards touch events through onRequireTouchEvent; shrink closes the row.
 */
public class SlideView extends LinearLayout {

    private int lastX;
    private int downX;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Width that can be uncovered: that of the last child, the action area.
     */
    private int holderWidth() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1).getWidth() : 0;
    }

    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int scrollX = getScrollX() + (lastX - x);
                scrollTo(Math.max(0, Math.min(holderWidth(), scrollX)), 0);
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half of the action area the row stays open, otherwise it snaps back.
                scrollTo(getScrollX() > holderWidth() / 2 && downX != x ? holderWidth() : 0, 0);
                break;
        }
    }

    public void shrink() {
        if (getScrollX() != 0) {
            scrollTo(0, 0);
        }
    }
}

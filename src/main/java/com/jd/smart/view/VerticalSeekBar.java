/*
 * Shows a standard SeekBar turned on its side so it runs from bottom to top. Width and height are
 * swapped when measuring and on size changes, the canvas is rotated before the parent draws, and
 * touch y is converted to progress here.
 */
package com.jd.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * onTouchEvent calls only its onStopTrackingTouch, on ACTION_UP.
     */
    public OnSeekBarChangeListener trackingListener;

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by -height maps the parent's horizontal
        // drawing onto the view with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top gives max and the bottom gives 0. Example: max 100, height 400 and y 100
                // give 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                if (trackingListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    trackingListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final void setProgress(int progress) {
        super.setProgress(progress);
        // Calls onSizeChanged again after each progress change so the parent redoes its thumb and
        // track layout with the swapped dimensions.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}

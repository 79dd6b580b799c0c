package com.zbar.lib.android;

import android.view.MotionEvent;
import android.view.View;

/** Two fingers on the preview zoom in or out by moving the zoom bar. */
final class TouchListener implements View.OnTouchListener {
    final CaptureActivity activity;
    private float lastSpan = -1;

    TouchListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() < 2) {
            lastSpan = -1;
            return true;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float span = (float) Math.sqrt(dx * dx + dy * dy);
        if (lastSpan > 0 && activity.zoomSeekBar != null) {
            int step = Math.round((span - lastSpan) / 20f);
            if (step != 0) {
                activity.zoomSeekBar.setProgress(activity.zoomSeekBar.getProgress() + step);
                lastSpan = span;
            }
        } else {
            lastSpan = span;
        }
        return true;
    }
}

package com.jd.smart.listener;

import com.jd.smart.view.WheelView;

/**
 * Told when a wheel starts and stops scrolling.
 */
public interface WheelScrollListener {
    void onScrollStarted(WheelView wheel);

    void onScrollFinished(WheelView wheel);
}

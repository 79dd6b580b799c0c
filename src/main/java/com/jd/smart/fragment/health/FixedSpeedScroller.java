/*
 * A Scroller whose scroll animations always last a fixed duration (1500 ms unless setDuration
 * changes it), whatever duration a caller passes to startScroll.
 */
package com.jd.smart.fragment.health;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    //滚动持续时间（毫秒）
    private int duration = 1500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    //设置滚动持续时间
    public void setDuration(int duration) {
        // Applies only to scrolls started after this call, and the value is passed to Scroller as
        // given.
        this.duration = duration;
    }

    //两个 startScroll 都使用固定的持续时间
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}

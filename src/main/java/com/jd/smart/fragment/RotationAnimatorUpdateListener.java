package com.jd.smart.fragment;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 把动画的当前角度设给视图（头部的太阳）。
 */
class RotationAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TabDeviceFragment fragment;
    final View view;

    RotationAnimatorUpdateListener(TabDeviceFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewHelper.setRotation(view, ((Integer) animation.getAnimatedValue()).floatValue());
    }
}

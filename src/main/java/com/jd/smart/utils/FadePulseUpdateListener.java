package com.jd.smart.utils;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 星星闪烁时的透明度
 */
class FadePulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final View view;

    FadePulseUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        ViewHelper.setAlpha(view, value);
    }
}

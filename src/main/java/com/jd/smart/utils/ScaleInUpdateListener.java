package com.jd.smart.utils;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 星星缩放动画的当前大小
 */
class ScaleInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final View view;

    ScaleInUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        ViewHelper.setScaleX(view, value);
        ViewHelper.setScaleY(view, value);
    }
}

package com.jd.smart.utils;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 放大结束后开始缩放闪烁。
 */
class ScaleInEndListener extends AnimatorListenerAdapter {
    final Animator next;
    final View view;

    ScaleInEndListener(Animator next, View view) {
        this.next = next;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        next.start();
    }
}

package com.jd.smart.utils;

import android.os.Handler;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 一组动画放完：清掉视图上记着的动画，有下一个动画时接着放。
 */
class ScaleFinishListener extends AnimatorListenerAdapter {
    final Animator next;
    final Handler handler;
    final View view;

    ScaleFinishListener(Animator next, View view, Handler handler) {
        this.next = next;
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setTag(null);
        if (next != null) {
            next.start();
        }
    }
}

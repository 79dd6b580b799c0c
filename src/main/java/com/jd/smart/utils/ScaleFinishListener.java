package com.jd.smart.utils;

import android.os.Handler;
import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * 一组动画放完：清掉视图上记着的动画，有下一个动画时接着放。
 */
class ScaleFinishListener extends FadeFinishListener {

    ScaleFinishListener(Animator next, View view, Handler handler) {
        super(next, handler, view);
    }
}

package com.jd.smart.utils;

import android.os.Handler;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 淡入结束后开始闪烁，并在delay毫秒后发出消息what，启动下一组星星。
 */
class FadeInEndListener extends AnimatorListenerAdapter {
    final Animator next;
    final View view;
    final Handler handler;
    final int what;
    final int delay;

    FadeInEndListener(Animator next, View view, Handler handler, int what, int delay) {
        this.next = next;
        this.view = view;
        this.handler = handler;
        this.what = what;
        this.delay = delay;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        next.start();
        if (handler != null) {
            handler.removeMessages(what);
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }
}

package com.jd.smart.fragment;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 三颗流星放完后，隔一段时间再放一轮（仍在夜间模式时）。
 */
class MeteorEndListener extends AnimatorListenerAdapter {
    final TabDeviceFragment fragment;

    MeteorEndListener(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.getActivity() != null && fragment.isNight) {
            fragment.handler.removeMessages(TabDeviceFragment.START_ANIMATION_METEOR);
            fragment.handler.sendEmptyMessageDelayed(TabDeviceFragment.START_ANIMATION_METEOR, 10000L);
        }
    }
}

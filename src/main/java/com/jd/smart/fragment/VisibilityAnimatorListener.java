package com.jd.smart.fragment;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 一颗流星划过后接着放下一颗。
 */
class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    final TabDeviceFragment fragment;
    final Animator next;

    VisibilityAnimatorListener(TabDeviceFragment fragment, Animator next) {
        this.fragment = fragment;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.getActivity() != null && fragment.isNight) {
            next.start();
        }
    }
}

/*
 * Shows meteorView3 while its animator runs and hides it at the end. The next run is scheduled
 * then through message 20 on the fragment's handler; cancel and repeat are ignored.
 */
package com.jd.smart.fragment;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class FooterAnimatorListener implements Animator.AnimatorListener {
    final TabDeviceFragment fragment;

    FooterAnimatorListener(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Schedule the next run of the animation
        fragment.handler.sendEmptyMessageDelayed(20, 15000L);
        // Hidden after scheduling, which uses a 15000 ms delay, that is 15 seconds after this end.
        fragment.meteorView3.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        fragment.meteorView3.setVisibility(View.VISIBLE);
    }
}

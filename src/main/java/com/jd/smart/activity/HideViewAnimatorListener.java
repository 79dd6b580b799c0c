/*
 * Animator listener that sets the given view to GONE once the animation ends. After
 * TitleHideHandler slides the title bar off screen, this makes it stop taking space and touches as
 * well. Cancel, repeat and start are ignored.
 */
package com.jd.smart.activity;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class HideViewAnimatorListener implements Animator.AnimatorListener {
    final TitleHideHandler handler;
    final View view;

    HideViewAnimatorListener(TitleHideHandler handler, View view) {
        this.handler = handler;
        this.view = view;
    }

    @Override // com.nineoldandroids.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animation) {
    }

    @Override // com.nineoldandroids.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animation) {
        this.view.setVisibility(View.GONE);
    }

    @Override // com.nineoldandroids.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animation) {
    }

    @Override // com.nineoldandroids.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animation) {
    }
}

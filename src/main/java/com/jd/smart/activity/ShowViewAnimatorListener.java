/*
 * Animator listener for showing the video player's title bar. It makes the view VISIBLE as the
 * animation starts, so the bar is seen while it slides in. When the animation ends, it posts
 * message 10 to the activity's handler after 3000 ms.
 */
package com.jd.smart.activity;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class ShowViewAnimatorListener implements Animator.AnimatorListener {
    final VideoPlayerActivity activity;
    final View view;

    ShowViewAnimatorListener(VideoPlayerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override // com.nineoldandroids.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animation) {
    }

    @Override // com.nineoldandroids.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animation) {
        // Schedule the title bar to hide again after a delay
        this.activity.handler.sendEmptyMessageDelayed(10, 3000L);
    }

    @Override // com.nineoldandroids.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animation) {
    }

    @Override // com.nineoldandroids.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animation) {
        this.view.setVisibility(View.VISIBLE);
    }
}

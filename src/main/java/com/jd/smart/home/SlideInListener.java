/*
 * Listener for slideIn. It makes the view visible when the animation starts, since an earlier
 * slide-out may have left it GONE. When the animation ends, it starts slideOut with the same
 * duration after a fixed 1000 ms delay.
 */
package com.jd.smart.home;

import android.view.View;
import android.view.animation.Animation;

final class SlideInListener implements Animation.AnimationListener {
    final View view;
    final long duration;

    SlideInListener(View view, long duration) {
        this.view = view;
        this.duration = duration;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        SlideAnimations.slideOut(view, duration, 1000L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }
}

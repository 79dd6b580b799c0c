/*
 * Listener for slideOut that sets the view to GONE when the animation ends. A finished view
 * animation is not kept, so without this the view would reappear in place and keep its layout
 * space.
 */
package com.jd.smart.home;

import android.view.View;
import android.view.animation.Animation;

final class SlideOutListener implements Animation.AnimationListener {
    final View view;

    SlideOutListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}

/*
 * Listens for an animation on a ChangeCityActivity, and only the end callback does anything: it
 * sets a translation whose four offsets are all zero on that activity's root layout. The start and
 * repeat callbacks are left empty.
 */
package com.jd.smart.activity;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

// Replaces the finished animation on the root layout with a zero-offset one.
class AnimationResetListener implements Animation.AnimationListener {
    final ChangeCityActivity changeCityActivity;

    AnimationResetListener(final ChangeCityActivity changeCityActivity) {
        this.changeCityActivity = changeCityActivity;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
        this.changeCityActivity.rootLayout.setAnimation(new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f));
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
    }
}

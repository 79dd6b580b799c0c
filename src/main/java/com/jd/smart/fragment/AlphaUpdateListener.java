/*
 * Fades the fragment's title layout by using each value of a running ValueAnimator as its alpha.
 */
package com.jd.smart.fragment;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TabDeviceFragment fragment;

    AlphaUpdateListener(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The cast needs an animator that produces Float values, such as one built with ofFloat;
        // other value types throw ClassCastException here.
        float alpha = (Float) animator.getAnimatedValue();
        ViewHelper.setAlpha(fragment.titleLayout, alpha);
    }
}

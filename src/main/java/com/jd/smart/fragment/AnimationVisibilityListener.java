/*
 * Shows the fragment's meteorView2 while an animation runs and hides it when the animation ends.
 * The given animator is passed to the RotateAnimUtil.RotateChainListener superclass, which gets
 * both callbacks.
 */
package com.jd.smart.fragment;

import android.view.View;

import com.jd.smart.utils.RotateAnimUtil;
import com.nineoldandroids.animation.Animator;

class AnimationVisibilityListener extends RotateAnimUtil.RotateChainListener {
    final TabDeviceFragment fragment;

    AnimationVisibilityListener(TabDeviceFragment fragment, Animator animator) {
        super(animator);
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Hidden before the superclass handles the end, and shown only after the superclass has
        // handled the start.
        fragment.meteorView2.setVisibility(View.GONE);
        super.onAnimationEnd(animator);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        fragment.meteorView2.setVisibility(View.VISIBLE);
    }
}

/*
 * Plays a slide-and-fade on a view. slideIn lowers the view from one own-height above its place
 * while fading it in. slideOut raises it one own-height while fading it out. Both wait delay
 * milliseconds, then run for duration milliseconds. The listeners chain the two: when a slide-in
 * ends, SlideInListener starts a slide-out after 1000 ms, and SlideOutListener hides the view when
 * that ends. So one slideIn call shows the view briefly, then removes it.
 */
package com.jd.smart.home;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class SlideAnimations {
    public static void slideIn(View view, long duration, long delay) {
        // The Y values are fractions of the view's own height. Going from -1.0 to 0 means a 48 px
        // tall view starts 48 px above its place and ends in it.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);

        // false lets each child keep its own interpolator. setDuration on the set applies the
        // duration to both children, so the slide and the fade finish together.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setStartOffset(delay);

        animationSet.setAnimationListener(new SlideInListener(view, duration));
        view.startAnimation(animationSet);
    }

    public static void slideOut(View view, long duration, long delay) {
        // Going from 0 to -1.0 moves the view up by its full height, so a 48 px view ends 48 px
        // above where it started.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1.0F);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setStartOffset(delay);

        animationSet.setAnimationListener(new SlideOutListener(view));
        view.startAnimation(animationSet);
    }
}

/*
 * Animates a view's translation between two points. animatePoint builds a ValueAnimator whose
 * PointEvaluator interpolates x and y linearly, and TranslationUpdateListener applies each value
 * to the view. The animator is kept as the view's tag, so starting a new one or calling
 * cancelAnimation cancels the previous one first. The caller must start the returned animator.
 */
package com.jd.smart.utils;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class PointAnimator {

    public static class FloatPoint {
        private float x;
        private float y;
        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
        public float getX(){
            return x;
        }
        public float getY(){
            return y;
        }
    }

    private static class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            FloatPoint start = (FloatPoint) startValue;
            FloatPoint end = (FloatPoint) endValue;
            // Linear interpolation on each axis, e.g. fraction 0.5 from (0, 0) to (100, 40) gives
            // (50, 20).
            return new FloatPoint(start.getX() + fraction * (end.getX() - start.getX())
                    , start.getY() + fraction * (end.getY() - start.getY()));
        }
    }

    public static Animator animatePoint(final View view, FloatPoint startp, FloatPoint endp, int duration) {
        cancelAnimation(view);

        ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), startp, endp);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new TranslationUpdateListener(view));
        // This replaces any other tag on the view, and cancelAnimation depends on finding the
        // animator here.
        view.setTag(valueAnimator);
        return valueAnimator;
    }

    public static void cancelAnimation(final View view) {
        if (view.getTag() != null && view.getTag() instanceof Animator) {
            ((Animator) view.getTag()).cancel();
            view.setTag(null);
        }
    }
}

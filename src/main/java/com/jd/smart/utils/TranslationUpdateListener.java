/*
 * Applies each animated FloatPoint from PointAnimator to a view as translationX and translationY
 * through ViewHelper on every frame.
 */
package com.jd.smart.utils;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

final class TranslationUpdateListener implements
        ValueAnimator.AnimatorUpdateListener {
    final View view;

    TranslationUpdateListener( final View view )
    {
        this.view = view;
    }

    /**{@inheritDoc} */
    @Override
    public void onAnimationUpdate(final ValueAnimator animation)
    {
        // The value must be a FloatPoint as produced by PointEvaluator; any other type throws
        // ClassCastException.
        PointAnimator.FloatPoint point = (PointAnimator.FloatPoint) animation.getAnimatedValue();

        ViewHelper.setTranslationX( view, point.getX() );
        ViewHelper.setTranslationY( view, point.getY() );
    }
}

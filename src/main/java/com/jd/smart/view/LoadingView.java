package com.jd.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 转圈的加载图：旋转所设的图片，停止时停下。
 */
public class LoadingView extends ImageView {

    private RotateAnimation rotate;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableResId(int resId) {
        setImageResource(resId);
        startAnimation();
    }

    /** 宽高取为40dp的正方形 */
    public void setDefaultSquareSize() {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        if (getLayoutParams() != null) {
            getLayoutParams().width = size;
            getLayoutParams().height = size;
            requestLayout();
        }
    }

    public void startAnimation() {
        if (rotate == null) {
            rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
        }
        startAnimation(rotate);
    }

    public void stopAnimation() {
        clearAnimation();
    }

    public void stopLoading() {
        stopAnimation();
    }
}

package com.jd.smart.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/**
 * A text view for a measured number: it can count up to the number, or show random numbers in a
 * range while a measurement is running.
 */
public class NumberTextview extends TextView {
    private static final int STEPS = 20;
    private static final long STEP_MS = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private Runnable animation;

    public NumberTextview(Context context) {
        super(context);
    }

    public NumberTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNumber(String number) {
        setNumber(number, false);
    }

    /** Shows the number; with animate a whole number is counted up from 0. */
    public void setNumber(final String number, boolean animate) {
        stopAnimation();
        int target;
        try {
            target = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            setText(number);
            return;
        }
        if (!animate || target == 0) {
            setText(number);
            return;
        }
        final int end = target;
        animation = new Runnable() {
            int step;

            @Override
            public void run() {
                step++;
                if (step >= STEPS) {
                    setText(number);
                    animation = null;
                    return;
                }
                setText(String.valueOf((long) end * step / STEPS));
                handler.postDelayed(this, STEP_MS);
            }
        };
        handler.post(animation);
    }

    public void showNumber(String number, boolean animate) {
        setNumber(number, animate);
    }

    /** Shows changing random numbers between min and max until stopAnimation or a number is set. */
    public void startRandomAnimation(final int min, final int max) {
        stopAnimation();
        animation = new Runnable() {
            @Override
            public void run() {
                setText(String.valueOf(min + random.nextInt(Math.max(1, max - min + 1))));
                handler.postDelayed(this, STEP_MS * 2);
            }
        };
        handler.post(animation);
    }

    public void stopAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}

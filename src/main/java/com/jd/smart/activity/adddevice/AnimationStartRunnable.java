package com.jd.smart.activity.adddevice;

import android.graphics.drawable.AnimationDrawable;

/** Starts the "searching" frame animation once the view is attached. */
class AnimationStartRunnable implements Runnable {
    final AddTVDeviceActivity activity;
    final AnimationDrawable drawable;

    AnimationStartRunnable(AddTVDeviceActivity activity, AnimationDrawable drawable) {
        this.activity = activity;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        if (drawable != null) {
            drawable.start();
        }
    }
}

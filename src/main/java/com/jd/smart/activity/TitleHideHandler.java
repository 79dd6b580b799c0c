/*
 * On message 10, animates the video player's title bar upward and hands it to
 * HideViewAnimatorListener, which sets it GONE when the slide ends. Any other message is ignored.
 */
package com.jd.smart.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jd.smart.R;
import com.jd.smart.utils.ScreenUtils;
import com.nineoldandroids.animation.ObjectAnimator;

class TitleHideHandler extends Handler {
    final VideoPlayerActivity activity;

    TitleHideHandler(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                // Slide the title bar up out of sight, then hide it
                View titleBar = this.activity.findViewById(R.id.layout_title);
                // Moves the bar from its resting place to an offset of minus 55.125 dp in pixels
                // over 500 ms.
                ObjectAnimator hide = ObjectAnimator.ofFloat(titleBar, "TranslationY", 0.0f, -ScreenUtils.dpToPx(this.activity.activity, 55.125f));
                hide.setDuration(500L);
                hide.addListener(new HideViewAnimatorListener(this, titleBar));
                hide.start();
                return;
            default:
                return;
        }
    }
}

package com.jd.smart.utils;

import android.view.View;

/**
 * 星星缩放动画的当前大小
 */
class ScaleOutUpdateListener extends ScaleInUpdateListener {

    ScaleOutUpdateListener(View view) {
        super(view);
    }
}

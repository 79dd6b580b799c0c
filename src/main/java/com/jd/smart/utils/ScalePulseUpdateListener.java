package com.jd.smart.utils;

import android.view.View;

/**
 * 星星缩放动画的当前大小
 */
class ScalePulseUpdateListener extends ScaleInUpdateListener {

    ScalePulseUpdateListener(View view) {
        super(view);
    }
}

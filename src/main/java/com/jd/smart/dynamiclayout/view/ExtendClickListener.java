package com.jd.smart.dynamiclayout.view;

import android.view.View;

/**
 * 带链接的扩展控件被点击时交给控件处理。
 */
class ExtendClickListener implements View.OnClickListener {
    final ViewGroupExtend extend;

    ExtendClickListener(ViewGroupExtend extend) {
        this.extend = extend;
    }

    @Override
    public void onClick(View v) {
        extend.onClick(v);
    }
}

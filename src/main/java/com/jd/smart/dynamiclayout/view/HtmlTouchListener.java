package com.jd.smart.dynamiclayout.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 控件里的网页自己处理滑动，外层的滚动容器在触摸期间不拦截。
 */
class HtmlTouchListener implements View.OnTouchListener {
    final ViewGroupHtmlView htmlView;

    HtmlTouchListener(ViewGroupHtmlView htmlView) {
        this.htmlView = htmlView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return false;
    }
}

package com.jd.smart.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 悬浮语音icon的拖动和点击：拖动时icon跟着手指走，松手后靠到较近的一边；没有拖动的点击打开语音控制界面。
 */
class VoiceIconTouchListener implements View.OnTouchListener {
    final VoiceIconControler controler;
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    VoiceIconTouchListener(VoiceIconControler controler) {
        this.controler = controler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = controler.layoutParams.x;
                startY = controler.layoutParams.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragging = true;
                    controler.layoutParams.x = startX + (int) dx;
                    controler.layoutParams.y = startY + (int) dy;
                    if (controler.attached) {
                        controler.windowManager.updateViewLayout(controler.iconView, controler.layoutParams);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // 松手后靠边
                    controler.layoutParams.x = controler.layoutParams.x >= 0
                            ? ScreenUtils.getScreenWidth() / 2 : -ScreenUtils.getScreenWidth() / 2;
                    if (controler.attached) {
                        controler.windowManager.updateViewLayout(controler.iconView, controler.layoutParams);
                    }
                } else {
                    VoiceIconControler.startVoiceControl(controler);
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }
}

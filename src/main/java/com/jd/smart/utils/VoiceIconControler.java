/*
 * Manages a floating voice-control icon drawn in a system overlay window. The view and its layout
 * are built lazily on the first show or hide call. The attached flag tracks whether the icon is
 * currently in the window manager, so it is not added twice or removed when absent. A touch
 * listener holding this controller can call startVoiceControl, which hides the icon and opens the
 * voice control screen.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.VoiceControlActivity;

public class VoiceIconControler {
    WindowManager.LayoutParams layoutParams;

    WindowManager windowManager;
    // 语音icon
    ImageView iconView;
    // 是否被添加到windowManager上
    boolean attached;
    Context context;
    // 语音icon是否已初始化
    private boolean viewCreated;

    public VoiceIconControler(Context context) {
        this.context = context;
    }

    // 创建语音icon
    private void createView() {
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.home_voice_handle);

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = 1;
        // The overlay never takes key focus, and touches outside the icon pass to the windows
        // behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        iconView.setOnTouchListener(new VoiceIconTouchListener(this));
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = ScreenUtils.getScreenWidth() / 2;

        viewCreated = true;
    }

    // 隐藏语音icon并打开语音控制界面
    static void startVoiceControl(VoiceIconControler controler) {
        // The icon is removed before navigating. The stored context must be a
        // JDBaseFragmentActivty, or the cast on the next line throws ClassCastException.
        controler.hide();
        ((JDBaseFragmentActivty) controler.context).startPageForward(new Intent(controler.context, VoiceControlActivity.class));
    }

    public final void show() {
        if (!viewCreated) {
            createView();
        }

        // An attached icon is removed before being re-added, because adding a view that is already
        // attached fails. The x offset is then reset to half the screen width on the side it was
        // on: with a 1080-pixel screen, x of 300 becomes 540 and x of -300 becomes -540.
        if (attached)
            windowManager.removeView(iconView);
        // 保证每次语音icon从中间出现
        if (layoutParams.x >= 0)
            layoutParams.x = ScreenUtils.getScreenWidth() / 2;
        else
            layoutParams.x = -ScreenUtils.getScreenWidth() / 2;
        windowManager.addView(iconView, layoutParams);
        attached = true;
    }

    public final void hide() {
        if (!viewCreated) {
            createView();
        }
        // When the icon is not attached, hide does nothing beyond the lazy setup.
        if (attached) {
            windowManager.removeView(iconView);
            attached = false;
        }
    }
    
}

package com.jd.mobiledd.sdk.ui.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The gallery's album menu: a popup of the given size that takes the focus and closes when the
 * user touches outside it.
 */
public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}

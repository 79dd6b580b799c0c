/*
 * Builds the single swipe menu entry for each list row: an item given a red ColorDrawable (rgb
 * 249, 63, 37), a 90 dp size and the delete icon, then added to the menu passed in.
 */
package com.jd.smart.activity.adddevice;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.utils.ScreenUtils;

final class DeleteMenuCreator implements com.baoyz.swipemenulistview.b {
    @Override
    public void a(SwipeMenu swipeMenu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(JDApplication.getInstance());
        deleteItem.a(new ColorDrawable(Color.rgb(249, 63, 37)));
        // The 90 dp value is converted to pixels for the current screen density before it is
        // passed to b.
        deleteItem.b(ScreenUtils.dpToPx(JDApplication.getInstance(), 90.0F));
        deleteItem.a(R.drawable.icon_del);
        swipeMenu.a(deleteItem);
    }
}

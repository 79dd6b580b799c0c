/*
 * Handles the page's popup menu. Item 0 closes the menu and reloads the WebView, item 1 only
 * closes the menu, and other positions do nothing.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jd.smart.utils.ListPopupMenu;

/**
 * 菜单监听器
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * html5 activity
     */
    final ModelDetailHtml5Activity activity;
    /**
     * list popup menu
     */
    final ListPopupMenu menu;

    MenuItemClickListener(ModelDetailHtml5Activity activity, ListPopupMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                menu.dismiss();
                // The menu is dismissed before reload, so it does not stay over the reloading
                // page.
                activity.webView.reload();
                Log.e("GAO", "h5 menu 1");
                break;
            case 1:
                menu.dismiss();
                Log.e("GAO", "h5 menu 1");
                break;
            default:
                break;
        }
    }
}

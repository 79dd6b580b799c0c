/*
 * Handles a tap on a bottom menu item that has no sub-buttons. Only items of type view open
 * ModelProductWebviewActivity, with the item's url and label; any other type does nothing.
 */
package com.jd.smart.fragment.detail;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.ModelProductWebviewActivity;
import com.jd.smart.model.dev.CustomMenu;

class ViewMenuClickListener implements View.OnClickListener {
    final NativeDetailFragment fragment;
    final CustomMenu menu;

    ViewMenuClickListener(NativeDetailFragment fragment, CustomMenu menu) {
        this.fragment = fragment;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        // The constant comes first, so a null type simply fails the check.
        if ("view".equals(menu.type)) {
            Intent intent = new Intent(fragment.activity, ModelProductWebviewActivity.class);
            intent.putExtra("url", menu.url);
            intent.putExtra("name", menu.show);
            fragment.startActivity(intent);
        }
    }
}

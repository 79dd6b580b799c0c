/*
 * Handles a tap on one entry of the sub-menu popup. An entry whose type is "view" opens
 * `ModelProductWebviewActivity`, passing its url and show text as the "url" and "name" extras. The
 * popup is dismissed after every tap.
 */
package com.jd.smart.fragment.detail;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.jd.smart.activity.ModelProductWebviewActivity;
import com.jd.smart.model.dev.CustomMenu;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Gives access to the fragment, which supplies the context and `startActivity`.
     */
    final MenuClickListener parent;
    final NativeDetailFragment.MenuAdapter adapter;
    final PopupWindow popup;

    MenuItemClickListener(MenuClickListener parent, NativeDetailFragment.MenuAdapter adapter, PopupWindow popup) {
        this.parent = parent;
        this.adapter = adapter;
        this.popup = popup;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomMenu menu = adapter.getItem(position);
        // Entries of any other type only close the popup.
        if ("view".equals(menu.type)) {
            Intent intent = new Intent(this.parent.fragment.activity, ModelProductWebviewActivity.class);
            intent.putExtra("url", menu.url);
            intent.putExtra("name", menu.show);
            this.parent.fragment.startActivity(intent);
        }
        popup.dismiss();
    }
}

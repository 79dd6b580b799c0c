/*
 * Opens a drop-down style popup listing the sub-entries (`sub_button`) of one custom menu when its
 * button is tapped. The list is built with `NativeDetailFragment.MenuAdapter` and sized 100 dp
 * wide. Its height comes from the list height plus 12 dp. Choosing an entry is handled by
 * `MenuItemClickListener`, which receives this listener, the adapter and the popup.
 */
package com.jd.smart.fragment.detail;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jd.smart.R;
import com.jd.smart.model.dev.CustomMenu;
import com.jd.smart.utils.ScreenUtils;

class MenuClickListener implements View.OnClickListener {

    final NativeDetailFragment fragment;
    final CustomMenu menu;

    MenuClickListener(NativeDetailFragment fragment, CustomMenu menu) {
        this.fragment = fragment;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        NativeDetailFragment.MenuAdapter adapter = new NativeDetailFragment.MenuAdapter(fragment.activity, R.layout.layout_pop, menu.sub_button);
        LayoutInflater inflater = LayoutInflater.from(fragment.activity);
        View convertView = inflater.inflate(R.layout.list_menu_1, null);
        ListView listView = (ListView) convertView.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        int width = ScreenUtils.dpToPx(fragment.activity, 100.0F);
        // The popup height is read from the list's layout params on the next line, so this sizing
        // call has to run first.
        NativeDetailFragment.setListViewHeight(listView);
        int height = listView.getLayoutParams().height + ScreenUtils.dpToPx(fragment.activity, 12.0F);
        final PopupWindow popupWindow = new PopupWindow(convertView, width, height, true);
        // The background drawable, together with outside-touchable and focusable, lets a touch
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.bg_popmenu_droplist));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The popup is passed in so the item listener can dismiss it once an entry is chosen.
        listView.setOnItemClickListener(new MenuItemClickListener(this, adapter, popupWindow));

        final int[] buttonLocation = new int[2];
        final int[] windowPos = new int[2];
        v.getLocationOnScreen(buttonLocation);
        // X is the horizontal center of the clicked view. With a 200 px popup width, a view at
        // x=100 that is 80 px wide gives center 140 and a popup left edge of 40.
        windowPos[0] = buttonLocation[0] + v.getWidth() / 2;
        windowPos[1] = buttonLocation[1];
        // A 4 dp gap is left between the popup's bottom edge and the top of the clicked view.
        final int bottomOffset = ScreenUtils.dpToPx(fragment.activity, 4.0F);
        // Center the popup horizontally above the clicked view
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
            windowPos[0] - width / 2,
            windowPos[1] - height - bottomOffset);
    }
}

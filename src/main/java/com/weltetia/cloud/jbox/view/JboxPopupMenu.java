package com.weltetia.cloud.jbox.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * The drive's drop-down menu: a list of labels (with an icon each when icons are given) in a
 * popup window; positions marked unclickable are shown grey and do not react.
 */
public class JboxPopupMenu extends PopupWindow {

    private final Context context;
    private final String[] items;
    private final int[] icons;
    private final Set<Integer> unclickable = new HashSet<Integer>();
    private final ListView listView;
    private final MenuAdapter adapter = new MenuAdapter();

    public JboxPopupMenu(Context context, String[] items, int width) {
        this(context, items, null, width);
    }

    public JboxPopupMenu(Context context, String[] items, int[] icons, int width) {
        super(context);
        this.context = context;
        this.items = items == null ? new String[0] : items;
        this.icons = icons;
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.parseColor("#333333"));
        setContentView(listView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setUnclickablePosition(int position) {
        unclickable.add(position);
        adapter.notifyDataSetChanged();
    }

    public void setBackground(Drawable drawable) {
        listView.setBackgroundDrawable(drawable);
    }

    public void closePopupMenu() {
        if (isShowing()) {
            dismiss();
        }
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return unclickable.isEmpty();
        }

        @Override
        public boolean isEnabled(int position) {
            return !unclickable.contains(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setCompoundDrawablePadding(pad);
            tv.setText(items[position]);
            tv.setTextColor(isEnabled(position) ? Color.WHITE : Color.GRAY);
            if (icons != null && position < icons.length) {
                tv.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return tv;
        }
    }
}

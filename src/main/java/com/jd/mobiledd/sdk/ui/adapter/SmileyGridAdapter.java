package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

import java.util.List;
import java.util.Map;

/**
 * The cells of one page of the smiley panel (SmileyPageAdapter): each shows the smiley's icon.
 */
public class SmileyGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, ?>> items;

    public SmileyGridAdapter(Context context, List<Map<String, ?>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.jd_dongdong_sdk_chat_smiley_item, parent, false);
        Object icon = items.get(position).get("icon");
        ImageView iconView = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_iv_smiley_icon);
        if (icon instanceof Integer) {
            iconView.setImageResource((Integer) icon);
        }
        iconView.setContentDescription((CharSequence) items.get(position).get("name"));
        return view;
    }
}

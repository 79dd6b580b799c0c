package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.util.album.ImageBucket;

import java.util.ArrayList;

/**
 * The albums in the gallery's album menu: each row its name and how many pictures it holds.
 */
public class BucketAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<Object> buckets = new ArrayList<Object>();

    public BucketAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Object> buckets) {
        this.buckets = buckets == null ? new ArrayList<Object>() : buckets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.jd_dongdong_sdk_item_pop_window_menu, parent, false);
        ImageBucket bucket = (ImageBucket) buckets.get(position);
        ((TextView) view.findViewById(R.id.item_pop_window_menu_description_title))
                .setText(bucket.getName() + "(" + bucket.getImages().size() + ")");
        return view;
    }
}

/*
 * Shows device categories as rows of name and icon, read from a list that setList can swap.
 * getView reuses rows through a ViewHolder stored in the view's tag. It loads each icon by URL
 * through the shared ImageLoader and falls back to a local image when a category has no URL.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.add.DeviceCategoryItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DeviceCategoryAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ArrayList<DeviceCategoryItem> categories;
    public DeviceCategoryAdapter(Context context, ArrayList<DeviceCategoryItem> items){
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        this.categories = items;
    }

    /**
     * Only replaces the reference; the adapter does not notify itself, so the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setList(ArrayList<DeviceCategoryItem> items) {
        this.categories = items;
    }

    public DeviceCategoryItem getCategory(int position){
        return this.categories.get(position);
    }

    public int getCount() {
        return this.categories.size();
    }

    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when the list is swapped or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceCategoryItem item = getCategory(position);
        ViewHolder holder;
        // A view without a tag has no holder to reuse, so it is inflated anew rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_dev_category, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(item.getCname());
        // When there is no URL, the image is cleared and a placeholder background is set, so a
        // recycled view shows no image loaded into it earlier.
        if (item.getImg_url() != null) {
            imageLoader.displayImage(item.getImg_url(), holder.iconView);
        } else {
            holder.iconView.setImageDrawable(null);
            holder.iconView.setBackgroundResource(R.drawable.device_perch);
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView iconView;
        private TextView nameText;

        public ViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_dev_category);
            nameText = (TextView) convertView.findViewById(R.id.tv_dev_name);
            // Setting the tag here ties the holder to its view, which the reuse branch in getView
            // depends on.
            convertView.setTag(this);
        }
    }
}

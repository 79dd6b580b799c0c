/*
 * Shows each device as a row with name, product model and an icon loaded by URL through the shared
 * ImageLoader. Rows come from the list held by the ArrayListAdapter base. getView reuses them
 * through a ViewHolder whose constructor stores it in the view's tag.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.DeviceListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DeviceListAdapter extends ArrayListAdapter<DeviceListBean> {

    private ImageLoader imageLoader;

    public DeviceListAdapter(Context ctx, ArrayList<DeviceListBean> items) {
        super(ctx, items);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceListBean item = list.get(position);
        ViewHolder holder;
        // Views lacking a tag have no holder, so they are inflated instead of cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.dev_list_adapter, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(item.getName());
        holder.modelText.setText(item.getProduct_model());
        // Called on every bind so the icon follows the current device's URL even on a recycled
        // row.
        imageLoader.displayImage(item.getImg_url(), holder.iconView);

        return convertView;

    }

    private class ViewHolder {
        private ImageView iconView;
        private TextView nameText;
        private TextView modelText;

        public ViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_dev_list);
            nameText = (TextView) convertView.findViewById(R.id.tv_dev_name);
            modelText = (TextView) convertView.findViewById(R.id.tv_dev_model);
            convertView.setTag(this);
        }
    }
}

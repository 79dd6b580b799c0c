/*
 * Shows SubsetBean entries as rows with a product image and product name, reusing a holder kept in
 * each view's tag. Images load through the shared ImageLoader instance. context and inflater are
 * ArrayListAdapter fields set by the constructor.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.SubsetBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubsetAdapter extends ArrayListAdapter<SubsetBean> {

    public SubsetAdapter(Context context, List<SubsetBean> objects) {
        super(context, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubsetViewHolder viewHolder;
        // Inflation and view lookups happen only for new rows; recycled rows are just rebound
        // below.
        if (convertView == null) {
            viewHolder = new SubsetViewHolder();
            convertView = inflater.inflate(R.layout.item_subset, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        }
        viewHolder = (SubsetViewHolder) convertView.getTag();
        SubsetBean item = getItem(position);
        // The image is requested on every bind, so a recycled row shows the current item's
        // picture.
        ImageLoader.getInstance().displayImage(item.product_img, viewHolder.logo);
        viewHolder.name.setText(item.product_name);
        return convertView;
    }

    private static class SubsetViewHolder {
        public ImageView logo;
        public TextView name;
    }

}

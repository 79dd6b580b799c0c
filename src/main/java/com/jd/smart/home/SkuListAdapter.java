/*
 * Binds product rows: name, price, an optional description and an icon. Views are reused through a
 * holder stored in each row's tag. getSkus and setSkus expose the base adapter's list.
 */
package com.jd.smart.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.adapter.ArrayListAdapter;
import com.jd.smart.model.home.SkuModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SkuListAdapter extends ArrayListAdapter<SkuModel> {

    public SkuListAdapter(Context c) {
        super(c);
    }

    public List<SkuModel> getSkus() {
        return getList();
    }

    public void setSkus(List<SkuModel> skus) {
        setList(skus);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkuViewHolder holder;
        if (convertView == null) {
            // A new row gets its holder once, and later binds reuse it from the tag.
            convertView = View.inflate(context, R.layout.item_home_sku, null);
            holder = new SkuViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.describeView = (TextView) convertView.findViewById(R.id.tv_describe);
            convertView.setTag(holder);
        } else {
            holder = (SkuViewHolder) convertView.getTag();
        }
        // Reads the base list directly, so the position must be within its size.
        SkuModel model = list.get(position);
        holder.nameView.setText(model.getSku_name());
        holder.priceView.setText(model.getSku_price());
        // Hidden when the description is null or empty. The other branch sets it visible again,
        // because a recycled row may still carry GONE from an earlier item.
        if(TextUtils.isEmpty(model.getSku_desc())){
            holder.describeView.setVisibility(View.GONE);
        }else{
            holder.describeView.setVisibility(View.VISIBLE);
            holder.describeView.setText(model.getSku_desc());
        }
        // With no URL the row shows the placeholder, not the icon of the product it showed before.
        if (!TextUtils.isEmpty(model.getImg_url())) {
            ImageLoader.getInstance().displayImage(model.getImg_url(), holder.iconView);
        } else {
            holder.iconView.setImageResource(R.drawable.card_icon_device);
        }
        return convertView;
    }

    static class SkuViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView priceView;
        TextView describeView;
    }

}

/*
 * Shows each ProblemDevItem as a row with its name and an image, using the list and context held
 * by ArrayListAdapter. Rows are recycled through a holder kept in the view tag. Images are loaded
 * by the shared ImageLoader instance. When an item has no image address, a placeholder background
 * is shown instead.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.ProblemDevItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 常见问题适配器
 */
public class ProblemDevAdapter extends ArrayListAdapter<ProblemDevItem> {
    private ImageLoader imageLoader;
    private List<ProblemDevItem> devItems;

    public ProblemDevAdapter(Context context, List<ProblemDevItem> objects) {
        super(context, objects);
        devItems = objects;
        // One shared ImageLoader instance serves every row of this adapter.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the inherited list rather than devItems, so rows follow whatever the base class
        // currently holds.
        ProblemDevItem item = list.get(position);
        ProblemDevViewHolder holder;
        // A recycled view without a holder tag is inflated again; the holder constructor attaches
        // itself as the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.problem_dev_adapter, null);
            holder = new ProblemDevViewHolder(convertView);
        } else {
            holder = (ProblemDevViewHolder) convertView.getTag();
        }
        // Appending an empty string turns a null name into the text "null" instead of throwing.
        holder.nameText.setText(item.getProblem_dev_name() + "");
        if (item.getImage() != null) {
            imageLoader.displayImage(item.getImage(),
                    holder.imageView);
        } else {
            // Clearing the drawable first stops a recycled row from keeping the previous item's
            // image over the placeholder.
            holder.imageView.setImageDrawable(null);
            holder.imageView
                    .setBackgroundResource(R.drawable.device_perch);
        }
        return convertView;
    }

    private class ProblemDevViewHolder {
        private TextView nameText;
        private ImageView imageView;

        public ProblemDevViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_devname);
            imageView = (ImageView) view
                    .findViewById(R.id.iv_dev_img);
            view.setTag(this);
        }
    }

}

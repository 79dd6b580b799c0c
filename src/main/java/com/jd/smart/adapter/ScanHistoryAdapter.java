/*
 * Shows scan history entries as rows with a logo, a name and the last add date, using a holder
 * cached in each view's tag. Logos are loaded through the shared ImageLoader instance. context and
 * inflater are fields of ArrayListAdapter that the constructor sets.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.ScanHistory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ScanHistoryAdapter extends ArrayListAdapter<ScanHistory> {

    public ScanHistoryAdapter(Context context, List<ScanHistory> objects) {
        super(context, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanHistoryViewHolder viewHolder;
        // Only a brand-new row is inflated and given a holder; recycled rows already carry one in
        // their tag.
        if (convertView == null) {
            viewHolder = new ScanHistoryViewHolder();
            convertView = inflater.inflate(R.layout.item_scanhistory, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ScanHistoryViewHolder) convertView.getTag();
        ScanHistory item = getItem(position);
        // The logo is requested on every bind, so a recycled row shows the current entry's image.
        ImageLoader.getInstance().displayImage(item.img, viewHolder.logo);
        viewHolder.name.setText(item.name);
        // The date is shown as stored, after a fixed label, with no formatting.
        viewHolder.status.setText("上次添加日期：" + item.addDate);
        return convertView;
    }

    private static class ScanHistoryViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView status;
    }

}

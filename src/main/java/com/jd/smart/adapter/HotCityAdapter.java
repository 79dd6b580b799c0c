/*
 * Lists hot city names from HotCityItem entries, one text view per row. The ViewHolder constructor
 * finds that view and tags the row itself, so getView needs no setTag call.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.HotCityItem;

public class HotCityAdapter extends ArrayListAdapter<HotCityItem> {
    public HotCityAdapter(Context c) {
        super(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotCityItem item = list.get(position);
        ViewHolder vh = null;
        int layoutId = R.layout.hot_city_adaper;
        // Inflates a new row when there is no recycled view or it has no tag; otherwise the holder
        // stored by the constructor is reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, layoutId, null);
            vh = new ViewHolder(convertView);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.cityNameView.setText(item.getHotCityName());
        return convertView;
    }

    private class ViewHolder {
        private TextView cityNameView;

        public ViewHolder(View v) {

            cityNameView= (TextView) v.findViewById(R.id.tv_hot_city);
            // Storing the holder here is what lets later binds read it back through getTag.
            v.setTag(this);

        }
    }
}

/*
 * Lists cities grouped by sort letter and shows the letter as a header on the first city of each
 * group. Sections are character codes: getSectionForPosition gives a row's upper-cased first sort
 * character. getPositionForSection scans from the top for the first row with that character and
 * returns -1 if none matches. getView compares the two to place headers.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.CityListItem;

import java.util.List;

public class CityAdapter extends ArrayListAdapter<CityListItem> implements SectionIndexer {

    private List<CityListItem> cities;

    public CityAdapter(Context ctx, List<CityListItem> cities) {
        super(ctx, cities);
        this.cities = cities;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = cities.get(i).getSortLetters().toUpperCase();
            // The char is compared with the int section as a character code, so 'B' matches 66.
            if (sortStr.charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // This is upper-cased, so a lowercase sort letter gives a section that
        // getPositionForSection will match.
        return cities.get(position).getSortLetters().toUpperCase().charAt(0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        CityListItem item = list.get(position);
        // A view without a tag has no holder, so it is inflated anew; CityViewHolder sets the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.city_list_adapter, null);
            holder = new CityViewHolder(convertView);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        // For sort letters b, B, C, row 1 maps to section 66, whose first row is 0, so only rows 0
        // and 2 show a header.
        int section = getPositionForSection(getSectionForPosition(position));
        if (position == section) {
            holder.catalogText.setVisibility(View.VISIBLE);
            holder.catalogText.setText(item.getSortLetters());
        } else {
            holder.catalogText.setVisibility(View.GONE);
        }
        holder.cityNameText.setText(cities.get(position).getCityName());
        return convertView;

    }

    private class CityViewHolder {
        private TextView catalogText, cityNameText;

        public CityViewHolder(View convertView) {
            catalogText = (TextView) convertView.findViewById(R.id.tv_catalog);
            cityNameText = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(this);
        }
    }
}

/*
 * Backs a city search list: the full list of CityListItem objects is kept as the source, and
 * filter() builds the subset the adapter actually shows. getCount, getItem and getView read only
 * that filtered list. Nothing appears until filter is called with a non-empty query that matches
 * something. Each row shows the city name in a TextView found once and kept in a holder attached
 * to the view's tag.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.CityListItem;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter {

    /**
     * Source list. setCities replaces it, but the rows on screen change only on the next filter
     * call.
     */
    private List<CityListItem> cities;
    /**
     * Rows actually displayed. The list starts empty, and getCount treats null as zero rows.
     */
    public List<CityListItem> filteredCities;
    private String filterText;
    private LayoutInflater inflater;

    public CityListAdapter(Context context, List<CityListItem> cities) {
        this.cities = cities;
        this.filteredCities = new ArrayList<CityListItem>();
        inflater = LayoutInflater.from(context);
    }

    public CityListItem getCityItem(int position) {
        return filteredCities.get(position);
    }

    /**
     * 筛选
     */
    public void filter(CharSequence text) {
        // The query must be non-null. Only the query is upper-cased; the stored strings are
        // compared unchanged, so a match needs the upper-case query as a substring of one of them.
        filterText = text.toString().toUpperCase();
        List<CityListItem> cityList = new ArrayList<CityListItem>();
        // A null or empty source, or an empty query, leaves the new list empty, which clears the
        // display.
        if (cities != null && cities.size() != 0 && !TextUtils.isEmpty(filterText)) {
            for (CityListItem c : cities) {

                if (c.getAllPY().indexOf(filterText) > -1 || c.getCityName().indexOf(filterText) > -1
                        || c.getFirstPY().indexOf(filterText) > -1) {
                    cityList.add(c);
                }
            }
        }
        // A fresh list is swapped in rather than the old one being edited, so a list taken earlier
        // from the public field keeps its contents.
        filteredCities = cityList;
        notifyDataSetChanged();
    }

    public void setCities(List<CityListItem> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredCities == null ? 0 : filteredCities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCityItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityListItem item = filteredCities.get(position);
        CityViewHolder holder;
        // A recycled view without a holder tag is inflated again; the holder constructor sets the
        // tag itself.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.search_city_adapter, null);
            holder = new CityViewHolder(convertView);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        holder.cityName.setText(item.getCityName());
        return convertView;
    }

    private class CityViewHolder {
        private TextView cityName;

        public CityViewHolder(View view) {
            cityName = (TextView) view.findViewById(R.id.tv_search_city);

            view.setTag(this);
        }
    }


}

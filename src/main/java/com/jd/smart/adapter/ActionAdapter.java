package com.jd.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.car.DriverDataStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾驶行为页的驾驶数据统计：每项一行，名称和带单位的数值。
 */
public class ActionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private List<DriverDataStatistics> statisticsList = new ArrayList<DriverDataStatistics>();

    public ActionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setStatisticsList(List<DriverDataStatistics> statisticsList) {
        this.statisticsList = statisticsList != null ? statisticsList : new ArrayList<DriverDataStatistics>();
    }

    @Override
    public int getCount() {
        return statisticsList.size();
    }

    @Override
    public Object getItem(int position) {
        return statisticsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.driver_action_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_action_name);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_action_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DriverDataStatistics item = statisticsList.get(position);
        String unit = item.getUnit();
        holder.nameView.setText(item.getName());
        holder.valueView.setText(item.getValue() + (unit == null ? "" : unit));
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView valueView;
    }
}

package com.jd.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.car.DriverDataStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾驶行为页的驾驶数据统计：每项一行，名称和带单位的数值。
 */
public class ActionAdapter extends ArrayListAdapter<DriverDataStatistics> {

    public ActionAdapter(Context context) {
        super(context);
    }

    public void setStatisticsList(List<DriverDataStatistics> statisticsList) {
        this.list = statisticsList != null ? statisticsList : new ArrayList<DriverDataStatistics>();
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
        DriverDataStatistics item = list.get(position);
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

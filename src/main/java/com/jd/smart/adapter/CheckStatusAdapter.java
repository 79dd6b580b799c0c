package com.jd.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.car.CarSystemMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 车况检测结果：每个车辆系统一行，名称和检测结论。
 */
public class CheckStatusAdapter extends ArrayListAdapter<CarSystemMsg> {

    public CheckStatusAdapter(Context context) {
        super(context);
    }

    public void setCarSystemList(List<CarSystemMsg> carSystemList) {
        this.list = carSystemList != null ? carSystemList : new ArrayList<CarSystemMsg>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.check_status_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_system_name);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_system_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarSystemMsg msg = list.get(position);
        holder.nameView.setText(msg.getName());
        holder.valueView.setText(msg.getValue());
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView valueView;
    }
}

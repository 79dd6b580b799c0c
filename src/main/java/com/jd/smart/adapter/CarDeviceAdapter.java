package com.jd.smart.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.DevDetailModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 车载设备列表：每行显示设备名，默认（已启用）的设备名下加"已启用"并显示勾选图标。
 */
public class CarDeviceAdapter extends ArrayListAdapter<DevDetailModel> {

    public CarDeviceAdapter(Context context) {
        super(context);
    }

    public void setDevices(List<DevDetailModel> devices) {
        this.list = devices != null ? devices : new ArrayList<DevDetailModel>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.car_device_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.chooseImage = (ImageView) convertView.findViewById(R.id.choose_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DevDetailModel item = list.get(position);
        if (item.isCheck()) {
            holder.nameView.setText(Html.fromHtml(item.getDevice_name()
                    + "<br/><font color='#0085b200'>已启用 </font>"));
            holder.chooseImage.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setText(Html.fromHtml(item.getDevice_name()));
            holder.chooseImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        ImageView chooseImage;
    }
}

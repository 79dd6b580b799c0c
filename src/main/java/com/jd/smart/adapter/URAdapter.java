package com.jd.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.URModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the usage record: the time, the device and what was done.
 */
public class URAdapter extends BaseAdapter {
	private final Context context;
	private List<URModel> list = new ArrayList<URModel>();
	private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	public URAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<URModel> list) {
		this.list = list == null ? new ArrayList<URModel>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public URModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.usage_record_item, parent, false);
		URModel record = list.get(position);
		((TextView) convertView.findViewById(R.id.ur_time)).setText(
				record.getTime() == null ? "" : format.format(new Date(record.getTime())));
		((TextView) convertView.findViewById(R.id.ur_device)).setText(record.getDevice_name());
		((TextView) convertView.findViewById(R.id.ur_operation)).setText(record.getOperation());
		return convertView;
	}
}

/*
 * Supplies a count and row views for a list of DeviceConnect records. Each row is one rounded
 * image that Universal Image Loader fills from the device's product image URL, and the inflated
 * image view is cached in a tag holder so recycled rows skip the lookup.
 */
package com.jd.smart.fragment.device_linkage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.R;
import com.jd.smart.model.device_connection.DeviceConnect;
import com.jd.smart.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter holding one rounded product image per device.
 */
public class DeviceConnectAdapter {
	private LayoutInflater inflater;
	private List<DeviceConnect> devices;

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show up
	 * in getCount and getView.
	 */
	public DeviceConnectAdapter(Context context, List<DeviceConnect> devices) {
		this.inflater = LayoutInflater.from(context);
		this.devices = devices;
	}

	public int getCount() {
		return devices.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without adding it to the parent.
			convertView = inflater.inflate(R.layout.fragment_connect_item1, parent,false);
			vh.imageView = (RoundedImageView) convertView.findViewById(R.id.tv_test);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 真实数据的索引
		if (position < getDevices().size()) {
			// Only positions inside the list load an image; any other position returns the view as
			// it was.
			DeviceConnect dc = devices.get(position);
			ImageLoader.getInstance().displayImage(dc.getP_img_url(), vh.imageView);
		}
		return convertView;
	}

	private class ViewHolder {
		RoundedImageView imageView;
	}

	public List<DeviceConnect> getDevices() {
		return devices;
	}

}

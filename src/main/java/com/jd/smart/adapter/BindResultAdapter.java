/*
 * Fills a list with scanned devices, one row each showing the name, one icon URL shared by all
 * rows, a description and an action button whose label follows the device's bind status. getView
 * reuses rows through ViewHolder and tags each action button with its row's device. The adapter
 * itself listens to those buttons, so onClick reads the tag to bind the feed for status 1 or open
 * the repeat-bind page for status 2.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.FragmentContentActivity;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.activity.adddevice.fragment.RepeatBindFragment;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.bind.BindManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BindResultAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context context;
	private LayoutInflater inflater;

	private ArrayList<ScanDeviceModel> devices;
	private ImageLoader imageLoader;
	private String imageUrl;

	public BindResultAdapter(ArrayList<ScanDeviceModel> devices, Context context, String imageUrl)
	{
		this.devices = devices;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.imageUrl = imageUrl;
		imageLoader = ImageLoader.getInstance();
	}

	public ScanDeviceModel getDevice(int position)
	{
		return devices.get(position);
	}

	@Override
	public int getCount()
	{
		return devices.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getDevice(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ScanDeviceModel device = getDevice(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_bindresult_layout, null);
			holder = new ViewHolder();
			holder.actionButton = (TextView) convertView.findViewById(R.id.btn_action);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.actionButton.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(device.getName());
		imageLoader.displayImage(imageUrl, holder.iconView);
		// Re-tagged on every bind, so a recycled row's button refers to the device it now shows.
		holder.actionButton.setTag(device);

		if (device.getBind_status() == 2)
		{
			holder.actionButton.setText("查看详情");
			holder.descText.setVisibility(View.VISIBLE);
			holder.descText.setText("此设备已被其他账户添加");
		}
		else if (device.getBind_status() == -1)
		{
			holder.actionButton.setText("绑定出错");
			holder.descText.setVisibility(View.VISIBLE);
			holder.descText.setText("设备绑定出现异常");
		}
		else
		{
			// Every status other than 2 and -1, including 1, which onClick binds, shows the MAC as
			// the description.
			holder.actionButton.setText("使用");
			holder.descText.setVisibility(View.GONE);
			holder.descText.setVisibility(View.VISIBLE);
			holder.descText.setText(device.getMac());
		}

		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_action:
				ScanDeviceModel m = (ScanDeviceModel) v.getTag();
				// Statuses -1, 0 and any others besides 1 and 2 make the tap do nothing.
				switch (m.getBind_status())
				{
					case 1:
						BindManager.bindFeed(m.getFeedid(), context);
						break;
					case 2:
						// Opens FragmentContentActivity, naming RepeatBindFragment under fname and
						// passing the device as scanmodel inside fparams; the forward call below
						// needs the context to be an AddDeviceActivity.
						Intent intent = new Intent(context, FragmentContentActivity.class);
						Bundle args = new Bundle();
						args.putSerializable("scanmodel", m);
						intent.putExtra("fname", RepeatBindFragment.class.getName());
						intent.putExtra("fparams", args);
						((AddDeviceActivity) context).startPageForward(intent);
						break;
				}
				break;
		}
	}

	/**
	 * Caches child views so findViewById runs only when a row is inflated.
	 */
	private static class ViewHolder
	{
		public TextView nameText, descText;
		public TextView actionButton;
		public ImageView iconView;
	}
}

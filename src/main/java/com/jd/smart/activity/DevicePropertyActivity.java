/*
 * Shows an "about device" page as a list of name/value pairs. onCreate finds the views, reads the
 * feed id, status, health and LAN flags and a bluetooth status code from the extras, then requests
 * the attributes. The request posts feed_id to listDeviceAttributes with a
 * DevicePropertyResponseHandler. PropertyAdapter renders a NameValue list with one row per pair.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.NameValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePropertyActivity extends JDBaseActivity implements
		View.OnClickListener {

	boolean isLan;
	ListView listView;
	String feedId = "";
	String status = "0";
	String bleStatus;
	boolean isHealthy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_device_property);
		
		// Views are bound before the extras are read, so they exist even when no extras were
		// passed.
		initViews();
		if (getIntent().getExtras() != null) {
			feedId = getIntent().getExtras().getString("feed_id");
			// This overwrites the default "0" with null when the bundle has no "status" entry.
			status = getIntent().getExtras().getString("status");
			isHealthy = getIntent().getExtras().getBoolean("isHealth");	
			isLan = getIntent().getExtras().getBoolean("isLan", false);
			// A code of 3, which is also the default when the extra is missing, maps to "蓝牙未连接".
			// Any other value maps to "蓝牙连接", so a code of 1 also shows as connected.
			int bs = getIntent().getIntExtra("bleStatus", 3);
			bleStatus = bs == 3 ? "蓝牙未连接" : "蓝牙连接";
		}
		loadData();
	}

	private void loadData() {
		requestDeviceAttributes();
	}

	private void initViews() {
		((ImageView) findViewById(R.id.iv_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("关于设备");
		listView = (ListView) findViewById(R.id.propertylist);
	}
	
	
	private void requestDeviceAttributes() {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("feed_id", feedId);

		HttpUtils.post("https://gateway.example/f/service/listDeviceAttributes", HttpUtils.buildParams(maps),
				new DevicePropertyResponseHandler(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finishWithAnimation();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the list passed to the constructor rather than a copy. The empty list from the field
	 * initializer is replaced immediately.
	 */
	public class PropertyAdapter extends BaseAdapter {

		private List<NameValue> items = new ArrayList<NameValue>();
		private LayoutInflater inflater = null;

		public PropertyAdapter(Context context, List<NameValue> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The list must be non-null, since getCount dereferences it.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, so ids are not stable across list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is allocated on every call but only kept when a new view is inflated.
			// Recycled views reuse the holder stored in their tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_keyvalue_listview_item, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.txt_1);
				holder.valueText = (TextView) convertView
						.findViewById(R.id.txt_2);
				// The arrow is hidden once at inflation, and recycled rows keep it hidden.
				convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			NameValue item = items.get(position);
			holder.nameText.setText(item.name);
			holder.valueText.setText(item.value);
			return convertView;
		}

		public class ViewHolder {
			TextView nameText;
			TextView valueText;
		}

	}
	
}

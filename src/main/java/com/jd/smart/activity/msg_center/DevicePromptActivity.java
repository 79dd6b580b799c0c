/*
 * Lists the reminder messages of one device, identified by a feed id string, and links to that
 * device's reminder settings. onCreate reads the feed id and an image address from the extras,
 * builds a list that can be pulled in both directions, and requests the first page. The back
 * button returns to MainFragmentActivity when AppState.devicePromptReturn is set, clearing that
 * flag; otherwise it just finishes. The settings icon opens DevicePromptSettingActivity with the
 * same feed id. The adapter picks each row's heading from the message type and priority, and shows
 * the same image on every row.
 */
package com.jd.smart.activity.msg_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.AppState;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.pushMsg.SMModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 设备提醒
 * 
 * 
 */
public class DevicePromptActivity extends JDBaseActivity implements
		View.OnClickListener {

	List<SMModel> messages;

	DevicePromptAdapter adapter;

	PullToRefreshListView listView;

	private boolean initialized = false;

	/**
	 * Stays null when the intent has no "feed_id" string.
	 */
	private String feedId;

	/**
	 * Taken from the "url" extra and used only as the image address for every row, not as a
	 * request URL.
	 */
	private String url;

	LinearLayout titleLayout;

	/*
	 * 获取通知动态
	 */
	void loadMessages(String msgId) {
		// The map is typed String because feedId is already a String.
		Map<String, String> params = new HashMap<String, String>();
		params.put("feed_id", feedId);
		params.put("msg_id", msgId);
		params.put("page_size", "");
		String url = "https://gateway.example/f/service/getDeviceMessage";
		// Unlike the other lists, no load-more flag is passed; the handler receives only this
		// activity.
		HttpUtils.post(url, HttpUtils.buildParams(params), new DevicePromptListHandler(
				DevicePromptActivity.this));
	}

	/**
	 * 标记已读
	 */
	void markMessagesRead(String msgId) {
		Map<String, Object> params = new HashMap<String, Object>();
		JSONArray array = new JSONArray();
		array.put("1");
		// Sends ["1"] with msg_id only: no feed_id here, and the endpoint is readedMsgByTypes
		// rather than the V2 one used by DeviceMsgListUI.
		params.put("msg_types", array.toString());
		params.put("msg_id", msgId);
		String url = "https://gateway.example/f/service/readedMsgByTypes";
		HttpUtils.post(url, HttpUtils.buildParams(params),
				new MsgReadHandler(DevicePromptActivity.this));
	}

	public void initViews() {

		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.iv_setting).setOnClickListener(this);
		findViewById(R.id.iv_setting).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("设备提醒");

		titleLayout = (LinearLayout) findViewById(R.id.dps_title);
		listView = (PullToRefreshListView) findViewById(R.id.dps_listview);
		// Both pull-down and pull-up go to the same refresh listener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new DevicePromptRefreshListener(
				DevicePromptActivity.this));
		// Depends on onCreate reading url before initViews is called; otherwise every row would
		// get a null image address.
		adapter = new DevicePromptAdapter(this, url);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// The flag is read once and then cleared, so it only affects this one exit.
			if (AppState.devicePromptReturn) {
				startPage(new Intent(this, MainFragmentActivity.class));
				AppState.devicePromptReturn = false;
				finish();
			} else {
				finish();
			}
			break;
		case R.id.iv_setting:
			Intent intent = new Intent(this, DevicePromptSettingActivity.class);
			// Passes the feed id as a String, which is what DevicePromptSettingActivity reads with
			// getString.
			intent.putExtra("feed_id", feedId);
			startPage(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_prompt_setting);
		// url is read only when a feed_id string is present, so both stay null together.
		if (getIntent().getExtras().getString("feed_id") != null) {
			feedId = getIntent().getExtras().getString(
					"feed_id");
			url = getIntent().getExtras().getString("url");
		}

		initViews();

		// Sent after initViews, so adapter and listView already exist when the request goes out.
		loadMessages("");

	}

	@Override
	protected void onDestroy() {
		// Clears the feed id before the base class tears the activity down.
		feedId = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class DevicePromptAdapter extends ModelListAdapter<SMModel> {

		private Context context;
		private String imageUrl;

		public DevicePromptAdapter(Context context, String imageUrl) {
			this.context = context;
			this.imageUrl = imageUrl;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DevicePromptViewHolder holder;

			if (convertView != null && convertView.getTag() != null) {
				holder = (DevicePromptViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.system_msg_item,
						null);
				holder = new DevicePromptViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.s_name);
				holder.time = (TextView) convertView.findViewById(R.id.s_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.s_content);
				holder.image = (ImageView) convertView
						.findViewById(R.id.s_img);
				holder.shopLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_shop);
				holder.goLayout = (RelativeLayout) convertView
						.findViewById(R.id.s_go);
				holder.line = convertView.findViewById(R.id.smi_line);

				convertView.setTag(holder);
			}

			// 初始化数据
			SMModel model = (SMModel) getModel(position);
			// Type "01" gets a trigger or alarm heading depending on whether the priority is "0";
			// type "05" gets the firmware heading; any other type sets no heading.
			if (model.getMsg_type().equals("01")) {// 设备消息
				if (model.getMsg_priority().equals("0")) {// 普通消息
					holder.name.setText("设备触发提醒");
				} else {
					holder.name.setText("设备告警!");
				}
			} else if (model.getMsg_type().equals("05")) {// 固件消息
				holder.name.setText("固件升级");
			}

			// 设置消息时间
			if (model.getCreate_date() != null) {
				// The date string is shown as received, unlike the message lists, which format it
				// through MsgCenterManager.
				holder.time.setText(model.getCreate_date());
			}

			if (model.getContent() != null) {
				holder.content.setText(model.getContent());
			}

			// A row without a url hides both the go row and its separator line; a row with a url
			// shows both.
			if (model.getUrl() == null) {
				holder.goLayout.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			} else {
				holder.goLayout.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);
			}

			// Every row loads the same image, the one passed in as the "url" extra.
			ImageLoader.getInstance().displayImage(imageUrl, holder.image);
			return convertView;
		}

		class DevicePromptViewHolder {

			TextView name;
			TextView time;
			TextView content;
			ImageView image;
			LinearLayout shopLayout;
			RelativeLayout goLayout;
			View line;

		}
	}

}

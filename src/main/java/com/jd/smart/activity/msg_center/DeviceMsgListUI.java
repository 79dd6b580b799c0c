/*
 * Shows one device's message list and lets the user delete messages or mark them read. onCreate
 * reads the feed id, page title and binding flag from the intent extras, then initViews wires the
 * back button and a list that refreshes only by pulling up. initViews requests the first page only
 * when a network is available; otherwise it shows the dps_title layout instead. Loading, deleting
 * and marking read each build a parameter map and post it, and the response goes to a handler
 * object built around this activity. The adapter binds each SMModel to a recycled row and attaches
 * click and long-click listeners that carry the row's model and position.
 */
package com.jd.smart.activity.msg_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.activity.msg_center.util.MsgCenterManager;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.pushMsg.SMModel;
import com.jd.smart.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DeviceMsgListUI extends JDBaseActivity implements View.OnClickListener {
	List<SMModel> messages;
	DeviceMsgListAdapter adapter;
	PullToRefreshListView listView;
	boolean bindingMode;
	/**
	 * Comes from the "feed_id" extra, which callers may send either as a long or as a string;
	 * onCreate handles both.
	 */
	private long feedId;
	private String title;

	LinearLayout titleLayout;

	/**
	 * 删除消息
	 * 
	 * @param msgId
	 * @param feed_id
	 * @param index
	 */
	final void deleteMessage(String msgId, long feed_id, final int index) {

		// The map holds Object values, so the long feed_id is boxed as it is put, while msg_id
		// stays a String.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("feed_id", feed_id);
		params.put("msg_id", msgId);
		String url = "https://api.example/f/service/deleteMsgById";
		// The row index is not sent to the server; it goes only to the delete handler, together
		// with this activity.
		HttpUtils.post(url, HttpUtils.buildParams(params),
				(new DeviceMsgDeleteHandler(DeviceMsgListUI.this, index)));
	}

	/**
	 * 标记已读
	 */
	void markMessagesRead(String msgid, String feed_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		// msg_types is sent as a JSON array serialised to text, here ["1"]; IFTTTMsgListUI sends
		// ["2"] to the same endpoint.
		JSONArray array = new JSONArray();
		array.put("1");
		params.put("msg_types", array.toString());
		params.put("msg_id", msgid);
		// Unlike deleteMessage, feed_id arrives here already as a String.
		params.put("feed_id", feed_id);
		String url = "https://api.example/f/service/readedMsgByTypesV2";
		HttpUtils.post(url, HttpUtils.buildParams(params),
				new MsgReadHandler(DeviceMsgListUI.this));
	}

	/*
	 * 获取通知动态
	 */
	void loadMessages(String msgId, boolean isLoadMore) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("feed_id", feedId);
		params.put("msg_id", msgId);
		// page_size is sent as an empty string, and msg_id is "" on the first load from initViews.
		params.put("page_size", "");
		String url = "https://gateway.example/f/service/getDeviceMessage";
		// The request is the same for a first load and a load-more; only the handler is told which
		// one it is.
		HttpUtils.post(url, HttpUtils.buildParams(params), new DeviceMsgListHandler(
				DeviceMsgListUI.this, isLoadMore));
	}

	public void initViews() {

		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(title);

		titleLayout = (LinearLayout) findViewById(R.id.dps_title);
		listView = (PullToRefreshListView) findViewById(R.id.dps_listview);
		// Only the pull-up gesture is enabled, so the refresh listener serves loading further
		// pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new DeviceMsgRefreshListener(
				DeviceMsgListUI.this));
		adapter = new DeviceMsgListAdapter(this);
		listView.setAdapter(adapter);
		// The network is checked only once, when the views are built; nothing here retries the
		// load if the network comes back later.
		if (NetworkUtils.isNetworkAvailable(this)) {
			titleLayout.setVisibility(View.GONE);
			loadMessages("", false);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Returns RESULT_CANCELED with an empty Intent to whichever activity started this one
			// for a result.
			setResult(RESULT_CANCELED, new Intent());
			finishWithAnimation();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_prompt_setting);
		Bundle extras = getIntent().getExtras();
		// Bundle.getLong returns 0 when the key is missing or holds a value of another type. In
		// that case the string form is parsed instead: an extra "123" sent as a String gives 0
		// here and 123 after parseLong.
		feedId = extras.getLong("feed_id");
		if (feedId ==0){
			feedId = Long.parseLong(getIntent().getExtras().getString("feed_id"));
		}
		title = extras.getString("name");
		bindingMode = extras.getBoolean("isBinding");
		// initViews reads title, so the extras must be read first.
		initViews();
	}

	class DeviceMsgListAdapter extends ModelListAdapter<SMModel> {
		final DeviceMsgListUI ui = DeviceMsgListUI.this;

		Context context;

		public DeviceMsgListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceMsgViewHolder holder;
			// A view is reused only when it carries a holder in its tag; otherwise a new row is
			// inflated and its child views are looked up once.
			if (convertView != null && convertView.getTag() != null) {
				holder = (DeviceMsgViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.msg_list_item,
						null);
				holder = new DeviceMsgViewHolder();
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.mli_l);
				holder.time = (TextView) convertView
						.findViewById(R.id.mli_time);
				holder.alertIcon = (ImageView) convertView
						.findViewById(R.id.mli_alert);
				holder.title = (TextView) convertView
						.findViewById(R.id.mli_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.mli_txt);
				convertView.setTag(holder);
			}

			// 初始化数据
			SMModel model = (SMModel) getModel(position);
			// Every row shows the message text as its title with the alert icon and content view
			// hidden; only type "01" shows the content view. A null msg_type throws here.
			holder.title.setText(model.getContent());
			holder.alertIcon.setVisibility(View.GONE);
			holder.content.setVisibility(View.GONE);
			// Within type "01", priority "0" keeps the alert icon hidden and any other priority
			// shows it. For example, type "01" with priority "2" shows both the content view and
			// the icon. Type "05" leaves the defaults set above.
			if (model.getMsg_type().equals("01")) {// 告警消息
				holder.content.setVisibility(View.VISIBLE);
				if (model.getMsg_priority().equals("0")) {// 普通消息
					holder.title.setText(model.getContent());
					holder.alertIcon.setVisibility(View.GONE);
				} else {
					holder.alertIcon.setVisibility(View.VISIBLE);
					holder.title.setText(model.getContent());
				}

			} else if (model.getMsg_type().equals("05")) {// 固件消息
			}

			if (model.getCreate_date() != null) {
				// Formatting the date into the time view is left to the MsgCenterManager
				// singleton.
				MsgCenterManager.getInstance().showCreateTime(
						model.getCreate_date(), holder.time);
			}
			// Both listeners are rebuilt on every bind, so a recycled row acts on its current
			// model and position rather than on those of the row it showed before.
			holder.content.setOnClickListener(new DeviceMsgClickListener(this,
					model));

			holder.layout
					.setOnLongClickListener(new DeviceMsgLongClickListener(
							this, model, position));
			return convertView;
		}

		/**
		 * Caches the row's child views so that findViewById runs only when a row is first
		 * inflated.
		 */
		class DeviceMsgViewHolder {
			LinearLayout layout;
			TextView title;
			TextView time;
			ImageView alertIcon;
			TextView content;
		}
	}

}

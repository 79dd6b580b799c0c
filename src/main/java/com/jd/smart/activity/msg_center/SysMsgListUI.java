/*
 * Shows system messages (type 10) in a pull-up list. When online, initView loads with no message
 * id and isLoadMore false, and SysMsgListLoadHandler gets the flag along with the reply.
 * Long-pressing a row hands the message and its bound position to SysMsgLongClickListener. The
 * static call* helpers give classes in this package access to the private delete and mark-read
 * requests, and SysMsgDeleteHandler gets the position back with the delete reply. The back arrow
 * either starts the main page, when AppState.sysReturnHome is set, or closes the page.
 */
package com.jd.smart.activity.msg_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.msg_center.util.MsgCenterManager;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.AppState;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.pushMsg.SMModel;
import com.jd.smart.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SysMsgListUI extends JDBaseActivity implements View.OnClickListener {

	PullToRefreshListView listView;
	SysMsgAdapter adapter;
	List<SMModel> messages;
	LinearLayout titleLayout;

	/**
	 * These static bridges exist because markAsReaded and deleteMessage are private.
	 */
	static void callMarkAsReaded(SysMsgListUI ui, String msgID) {
		ui.markAsReaded(msgID);
	}

	static void callDeleteMessage(SysMsgListUI ui, String msgID, int position) {
		ui.deleteMessage(msgID, position);
	}

	public class SysMsgAdapter extends ModelListAdapter<SMModel> {
		final SysMsgListUI ui = SysMsgListUI.this;

		Context context;

		public SysMsgAdapter(Context context) {
			super();
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SysMsgHolder holder = null;
			// A convert view that has no holder tag is inflated again rather than being cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = View.inflate(context, R.layout.msg_list_item,
						null);
				holder = new SysMsgHolder();
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.mli_l);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.mli_time);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.mli_title);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.mli_txt);
				convertView.setTag(holder);

			} else {
				holder = (SysMsgHolder) convertView.getTag();
			}

			SMModel msg = getModel(position);

			// The message content goes into the title view, and the separate content view is
			// hidden on every bind.
			holder.titleView.setText(msg.getContent());

			if (msg.getCreate_date() != null) {
				MsgCenterManager.getInstance().showTime(msg.getCreate_date(),
						holder.timeView);
			}

			holder.contentView.setVisibility(View.GONE);
			// The position is captured at bind time; the delete takes the message's place in the
			// list when it is confirmed.
			holder.layout.setOnLongClickListener(new SysMsgLongClickListener(this, msg, position));
			return convertView;
		}

		class SysMsgHolder {
			LinearLayout layout;
			TextView timeView;
			TextView titleView;
			TextView contentView;
		}

	}

	/**
	 * The query carries type 10 and the message id, while only the list position is handed to
	 * SysMsgDeleteHandler for the reply.
	 */
	private void deleteMessage(String msgID, int position) {

		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 10);
		params.put("msg_id", msgID);

		HttpUtils.get("https://api.example/f/service/deleteMsgById",
                HttpUtils.toParams(params),
                new SysMsgDeleteHandler(this, position));

	}

	/**
	 * The read mark sends msg_types as the JSON text ["10"] together with msg_id, and
	 * MsgReadHandler gets the reply.
	 */
	private void markAsReaded(String msgID) {

		final Map<String, Object> params = new HashMap<String, Object>();
		JSONArray json = new JSONArray();
		json.put("10");
		params.put("msg_types", json.toString());
		params.put("msg_id", msgID);
		HttpUtils.get("https://api.example/f/service/readedMsgByTypesV2",
                HttpUtils.toParams(params),
                new MsgReadHandler(this));
	}

	/**
	 * initView passes a null id with isLoadMore false; for other calls the caller supplies the id
	 * and the flag, and the flag goes to SysMsgListLoadHandler.
	 */
	public void loadMessages(String msgID, boolean isLoadMore) {

		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("msg_type", 10);
		params.put("msg_id", msgID);

		HttpUtils.get("https://api.example/f/service/getMessageByType",
                HttpUtils.toParams(params),
                new SysMsgListLoadHandler(this, isLoadMore));

	}

	public void initView() {

		findViewById(R.id.iv_left).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("系统消息");

		titleLayout = (LinearLayout) findViewById(R.id.cp_title);
		listView = (PullToRefreshListView) findViewById(R.id.cp_listview);
		adapter = new SysMsgAdapter(this);
		listView.setAdapter(adapter);
		// Only pulling up from the end is allowed, so only SysMsgPullListener's pull-up callback
		// is reached.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new SysMsgPullListener(this));

		// The network is checked only once, here; when offline, titleLayout is shown and no
		// request is made.
		if (NetworkUtils.isNetworkAvailable(this)) {
			titleLayout.setVisibility(View.GONE);
			// 获取消息列表
			loadMessages(null, false);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:
			// When sysReturnHome is true, the main page is started and the flag cleared after use;
			// otherwise the page closes with result 0 and an empty Intent.
			if (AppState.sysReturnHome) {
				startPage(new Intent(SysMsgListUI.this, MainFragmentActivity.class));
				finish();
				AppState.sysReturnHome = false;
			} else {
				setResult(0, new Intent());
				finishWithAnimation();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.connection_prompt);
		initView();
	}

	@Override
	protected void onDestroy() {
		// The flag is this opening's: a page left with the Back key does not hand it to the next.
		AppState.sysReturnHome = false;
		super.onDestroy();
	}

}

/*
 * Lists linked-rule (IFTTT) reminder messages and lets the user delete them or mark them read.
 * initViews reads the rule ids and names from the extras only so it can forward them to
 * PromptSettingActivity. It requests the first page with a null msg_id when a network is
 * available. The back button goes to MainFragmentActivity when AppState.iftttPromptReturn is set;
 * otherwise it returns RESULT_CANCELED and finishes with an animation. onDestroy clears that flag.
 * The adapter shows each message's text and formatted time, hides the content view, and attaches a
 * long-click listener carrying the model and position.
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
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.AppState;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.pushMsg.SMModel;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.activity.msg_center.util.MsgCenterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 消息列表
 * 
 * 
 */
public class IFTTTMsgListUI extends JDBaseActivity implements View.OnClickListener {
	List<SMModel> messages;
	IFTTTMsgAdapter adapter;
	PullToRefreshListView listView;
	LinearLayout titleLayout;

	/**
	 * Both lists are null unless the intent carries extras; they are only passed on to the
	 * settings page.
	 */
	private ArrayList<Integer> iftttIds;
	private ArrayList<String> iftttNames;

	/**
	 * 删除提醒消息
	 * 
	 * @param msgId
	 */
	void deleteMessage(String msgId, final int index) {
		/** 删除服务器上的消息记录需要使用到的参数 */
		Map<String, Object> params = new HashMap<String, Object>();
		// Only msg_id is sent; DeviceMsgListUI sends feed_id as well when deleting.
		params.put("msg_id", msgId);
		String url = "https://api.example/f/service/deleteMsgById";
		HttpUtils.post(url, HttpUtils.buildParams(params),
				(new IFTTTMsgDeleteHandler(IFTTTMsgListUI.this, index)));
	}

	/**
	 * 标记已读
	 */
	void markMessagesRead(String msgid) {
		Map<String, Object> params = new HashMap<String, Object>();
		JSONArray array = new JSONArray();
		// Type "2" marks these rule messages, where the device lists send "1".
		array.put("2");
		params.put("msg_types", array.toString());
		params.put("msg_id", msgid);
		String url = "https://api.example/f/service/readedMsgByTypesV2";
		HttpUtils.post(url, HttpUtils.buildParams(params),
				((new MsgReadHandler(IFTTTMsgListUI.this))));
	}

	/*
	 * 获取通知动态
	 */
	public void loadMessages(String msgId, boolean isLoadMore) {
		Map<String, String> params = new HashMap<String, String>();
		// Neither a feed id nor a page size is sent, and msgId is null on the first load.
		params.put("msg_id", msgId);
		String url = "https://gateway.example/f/service/getIFTTTMessage";
		HttpUtils.post(url, HttpUtils.buildParams(params), new IFTTTMsgListHandler(
				IFTTTMsgListUI.this, isLoadMore));
	}

	public void initViews() {

		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.iv_setting).setOnClickListener(this);
		findViewById(R.id.iv_setting).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("互联提醒");

		titleLayout = (LinearLayout) findViewById(R.id.cp_title);
		listView = (PullToRefreshListView) findViewById(R.id.cp_listview);
		adapter = new IFTTTMsgAdapter(this);
		listView.setAdapter(adapter);
		if (getIntent().getExtras() != null) {
			iftttIds = getIntent().getExtras().getIntegerArrayList("ifttt_ids");
			iftttNames = getIntent().getExtras().getStringArrayList(
					"ifttt_names");
		}
		// As in the device list, only pull-up refreshes; the listener receives this activity.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new IFTTTMsgRefreshListener(this));
		if (NetworkUtils.isNetworkAvailable(this)) {
			titleLayout.setVisibility(View.GONE);
			loadMessages(null, false);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			if (AppState.iftttPromptReturn) {
				startPage(new Intent(this, MainFragmentActivity.class));
				finish();
				AppState.iftttPromptReturn = false;
			} else {
				setResult(RESULT_CANCELED, new Intent());
				finishWithAnimation();
			}
			break;
		case R.id.iv_setting:
			Intent intent = new Intent(this, PromptSettingActivity.class);
			// Each list is attached only when it is non-empty, so the settings page sees the key
			// as missing for both null and empty lists.
			if (iftttIds != null && iftttIds.size() > 0) {
				intent.putExtra("ifttt_ids", iftttIds);
			}
			if (iftttNames != null && iftttNames.size() > 0) {
				intent.putExtra("ifttt_names", iftttNames);
			}
			startPage(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_prompt);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The flag is this opening's: a page left with the Back key does not hand it to the next.
		AppState.iftttPromptReturn = false;
		super.onDestroy();
	}

	public class IFTTTMsgAdapter extends ModelListAdapter<SMModel> {
		final IFTTTMsgListUI ui = IFTTTMsgListUI.this;

		Context context;

		public IFTTTMsgAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IFTTTMsgViewHolder holder;
			if (convertView != null && convertView.getTag() != null) {
				holder = (IFTTTMsgViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.msg_list_item,
						null);
				holder = new IFTTTMsgViewHolder();
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.mli_l);
				holder.time = (TextView) convertView
						.findViewById(R.id.mli_time);
				holder.title = (TextView) convertView
						.findViewById(R.id.mli_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.mli_txt);
				convertView.setTag(holder);
			}

			// 初始化数据
			SMModel model = (SMModel) getModel(position);
			holder.title.setText(model.getContent());
			if (model.getCreate_date() != null) {
				MsgCenterManager.getInstance().showCreateTime(
						model.getCreate_date(), holder.time);
			} else {
				// The time is cleared when there is no date, so a recycled row does not keep the
				// time of the row it showed before.
				holder.time.setText("");
			}
			// The content view is hidden on every row and carries no click listener here.
			holder.content.setVisibility(View.GONE);

			// Rebuilt on every bind, so a recycled row's long-click refers to its current model
			// and position.
			holder.layout
					.setOnLongClickListener(new IFTTTMsgLongClickListener(this,
							model, position));
			return convertView;
		}

		class IFTTTMsgViewHolder {
			LinearLayout layout;
			TextView time;
			TextView title;
			TextView content;
		}
	}
}

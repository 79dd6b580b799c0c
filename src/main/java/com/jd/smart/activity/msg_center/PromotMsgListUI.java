/*
 * Shows a pull-up list of promotion messages (SMModel) to a signed-in user. When online, initView
 * sets up the list and calls queryMessageCtr with no message id, and PromotMsgListLoadHandler
 * takes the reply. Each row's click goes to PromotMsgItemClickListener. The static call* helpers
 * give classes in this package access to the private request methods. The back arrow either starts
 * the main page, when AppState.promotReturnHome is set, or closes the page with a result.
 */
package com.jd.smart.activity.msg_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.msg_center.util.MsgCenterManager;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.config.AppState;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.pushMsg.SMModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PromotMsgListUI extends JDBaseActivity implements View.OnClickListener {

	PullToRefreshListView listView;
	PromotMsgAdapter adapter;
	List<SMModel> messages;
	LinearLayout titleLayout;

	/**
	 * These static bridges exist because queryMessageCtr and markAsReaded are private, so other
	 * classes in this package reach those requests through them.
	 */
	static void callQueryMessageCtr(PromotMsgListUI ui, String msgID) {
		ui.queryMessageCtr(msgID);
	}

	static void callMarkAsReaded(PromotMsgListUI ui, String msgID) {
		ui.markAsReaded(msgID);
	}

	class PromotMsgAdapter extends ModelListAdapter<SMModel> {
		final PromotMsgListUI ui = PromotMsgListUI.this;

		private Context context;

		public PromotMsgAdapter(Context context) {
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PromotMsgHolder holder = null;

			// A recycled view that has no holder tag is inflated again, the same as a new one,
			// rather than being cast.
			if (convertView == null || convertView.getTag() == null) {

				convertView = View.inflate(context, R.layout.promot_msg_ui,
						null);
				holder = new PromotMsgHolder();

				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.pmu_l);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.pmu_time);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.pmu_title);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.pmu_contant);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.pmu_image);
				convertView.setTag(holder);

			} else {
				holder = (PromotMsgHolder) convertView.getTag();
			}

			SMModel msg = getModel(position);

			holder.titleView.setText(msg.getTitle());

			// The time text is cleared when there is no date, so a recycled row never keeps the
			// previous message's time.
			if (msg.getCreate_date() != null) {
				MsgCenterManager.getInstance()
						.showTime(msg.getCreate_date(), holder.timeView);
			} else {
				holder.timeView.setText("");
			}

			holder.contentView.setText(msg.getContent());

			// Visibility is set on both branches because a reused row may still have its image
			// shown from an earlier message.
			if (!TextUtils.isEmpty(msg.getMsg_pic())) {
				holder.imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(msg.getMsg_pic(), holder.imageView);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}

			// A new listener is made on each bind, so a click always carries the message this row
			// shows now.
			convertView
					.setOnClickListener(new PromotMsgItemClickListener(this, msg));

			return convertView;
		}

		class PromotMsgHolder {
			LinearLayout layout;
			TextView timeView;
			TextView titleView;
			TextView contentView;
			ImageView imageView;
		}

	}

	/**
	 * initView calls this with a null msg_id, and whatever id is given is also passed on to
	 * PromotMsgListLoadHandler with the reply.
	 */
	private void queryMessageCtr(String msgID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("msg_id", msgID);
		HttpUtils.post("https://api.example/f/service/getMessageCtr",
				HttpUtils.buildParams(params),
				new PromotMsgListLoadHandler(this, msgID));
	}

	/**
	 * The read mark sends msg_types as the JSON text ["4","5","3"] next to msg_id, and
	 * MsgReadHandler gets the reply.
	 */
	private void markAsReaded(String msgID) {

		final Map<String, Object> params = new HashMap<String, Object>();
		JSONArray json = new JSONArray();
		json.put("4");
		json.put("5");
		json.put("3");
		params.put("msg_types", json.toString());
		params.put("msg_id", msgID);

		HttpUtils.get("https://api.example/f/service/readedMsgByTypesV2",
                HttpUtils.toParams(params),
                new MsgReadHandler(this));

	}

	public void initView() {

		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.iv_setting).setOnClickListener(this);
		findViewById(R.id.iv_setting).setVisibility(View.VISIBLE);

		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("\u5fae\u8054\u6d3b\u52a8");

		titleLayout = (LinearLayout) findViewById(R.id.dps_title);
		listView = (PullToRefreshListView) findViewById(R.id.dps_listview);
		// PULL_FROM_END allows only pulling up at the list's end, so only the pull-up callback of
		// PromotMsgPullListener is reached.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PromotMsgPullListener(this));

		adapter = new PromotMsgAdapter(this);
		listView.setAdapter(adapter);

		// When offline, the title layout is shown instead and no request is made here.
		if (NetworkUtils.isNetworkAvailable(this)) {
			titleLayout.setVisibility(View.GONE);
			queryMessageCtr(null);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:
			// When the flag is true, the main page is started, this page finishes, and the flag is
			// cleared so it is used only once.
			if (AppState.promotReturnHome) {
				startPage(new Intent(this, MainFragmentActivity.class));
				finish();
				AppState.promotReturnHome = false;
			} else {
				// Otherwise the page returns result code 0 with an empty Intent to whatever
				// started it.
				setResult(0, new Intent());
				finishWithAnimation();
			}
			break;
		case R.id.iv_setting:
			startPage(new Intent(this, MsgSettingActivity.class));
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.device_prompt_setting);
		// A signed-out user is sent to login and the views are never set up.
		if (!JDApplication.getInstance().hasLoginInfo(activity)) {
			ApiResponseHandler.forceLogin(activity);
			return;
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The flag is this opening's: a page left with the Back key does not hand it to the next.
		AppState.promotReturnHome = false;
		super.onDestroy();
	}

}

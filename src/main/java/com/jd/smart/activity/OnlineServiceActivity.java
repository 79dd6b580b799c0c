/*
 * Contact screen offering a help page, an online chat and a video service. Chat hands a
 * Gson-encoded IpcTransferObject to whichever activity answers an implicit intent. The video
 * service first checks the configured service hours against the backend's current time. Without
 * login info, the chosen action is kept in pendingAction and LoginActivity is opened; onResume
 * then replays the action once login info exists. onCreate sends a config-items request that
 * OnlineServiceResponseHandler answers.
 */
package com.jd.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class OnlineServiceActivity extends JDBaseActivity implements OnClickListener {

	public static void startOnlineChat(Activity activity, String entrance) {
		try {
			// The action is implicit, so starting it fails when no installed activity handles it;
			// that failure, like any other exception here, is caught and printed. Without a stored
			// pin, an empty pin is sent.
			Intent intent = new Intent("android.intent.action.im.weilian");
			IpcTransferObject tranObj = new IpcTransferObject();
			tranObj.unifiedEntry = new IpcTransferObject.UnifiedEntry();
			tranObj.pin = PreferenceUtil.getValue(activity, "pref_user", "pin", "");
			tranObj.from =  "com.jd.start.dd.entryask";
			tranObj.unifiedEntry.content = "您好，智能管家很高兴为您服务";
			tranObj.unifiedEntry.entry = entrance;
			tranObj.unifiedEntry.venderId = "1";
			intent.putExtra("action", new Gson().toJson(tranObj));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startVideoService(Activity activity, JSONObject json) {
		if(json==null) return;
		try {
			// Returns quietly while the application's isRunning flag is set.
			JDApplication jdApplication = (JDApplication) activity.getApplicationContext();
			if(jdApplication.isRunning)
				return;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Toast.makeText(activity, "本功能只支持安卓4.0及以上系统的手机", Toast.LENGTH_SHORT).show();
				return;
			}
			// Hours arrive as "HH:mm-HH:mm" under help.cs_desc, with "09:00-24:00" as the default.
			// A missing "help" object or a malformed range throws, lands in the catch, and nothing
			// is requested.
			String s_cs_time = json.getJSONObject("help").optString("cs_desc", "09:00-24:00");
			String[] times = s_cs_time.split("-");
			String[] start = times[0].split(":");
			String[] end = times[1].split(":");
			int[] starList = { Integer.parseInt(start[0]), Integer.parseInt(start[1]) };
			int[] endList = { Integer.parseInt(end[0]), Integer.parseInt(end[1]) };

			String userCurrentTime = json.optString("time");
			if(!TextUtils.isEmpty(userCurrentTime)){
				// The hours are the backend's: its time is read in its own zone (the "+0800" ending it).
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + userCurrentTime.substring(userCurrentTime.length() - 5)));
				Date date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", userCurrentTime);
				calendar.setTime(date);
				int userCur = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

				// With the default hours, start is 9*60 = 540 and end is 24*60 = 1440. A backend
				// time of 23:30 gives 1410, which is inside, so the request goes out. Both ends
				// count as inside, and without a "time" value the check is skipped.
				int startTime = starList[0] * 60 + starList[1];
				int endTime = endList[0] * 60 + endList[1];
				// Outside the service hours
				if ((userCur< startTime) || (userCur> endTime)) {
					Toast.makeText(JDApplication.getInstance(), JDApplication.getInstance().getString(R.string.service_time_prompt_toast, s_cs_time), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			MainFragmentActivity.requestVideoService(activity, new AnalyticsResponseHandler(activity));
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	private void loadData() {
		requestConfigItems();
	}

	TextView serviceTimePrompt;
	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("联系客服");
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.layout_help).setOnClickListener(this);
		findViewById(R.id.layout_online).setOnClickListener(this);
		findViewById(R.id.layout_video_service).setOnClickListener(this);
		serviceTimePrompt = (TextView) findViewById(R.id.service_time_prompt);
	}

	/**
	 * -1 means nothing is pending, 1 the online chat, 2 the video service.
	 */
	private int pendingAction = -1;
	public void requestConfigItems() {
		HttpUtils.get("https://gw.homehub.example/c/service/getConfigItems", null, new OnlineServiceResponseHandler(this));
	}
	/**
	 * While this is null, startVideoService returns at once.
	 */
	JSONObject serviceConfig;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		case R.id.layout_help:
			intent = new Intent(activity, HelpActivity.class);
			startPage(intent);
			MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|60");
			break;
		case R.id.layout_online:
			// The second event below is recorded whether or not the user is logged in.
			if (JDApplication.getInstance().hasLoginInfo(activity)) {
				startOnlineChat(activity, "jdwl_app_bzyzc");
				MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|27");
			} else {
				pendingAction = 1;
				intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("activity_name", OnlineServiceActivity.class.getName());
				startActivity(intent);
			}
			MobJaAgentProxy.onEvent(activity, "weilian_201607053|53");
			break;
		case R.id.layout_video_service:
			if (JDApplication.getInstance().hasLoginInfo(activity)) {
				startVideoService(activity, serviceConfig);
				MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|26");
			} else {
				pendingAction = 2;
				intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("activity_name", OnlineServiceActivity.class.getName());
				startActivity(intent);
			}
			MobJaAgentProxy.onEvent(activity, "weilian_201607053|54");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlineservice);
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reset below runs even without login info, so coming back from the login page without
		// logging in drops the pending action.
		if (JDApplication.getInstance().hasLoginInfo(activity)) {
			if (pendingAction == 1) {
				startOnlineChat(activity, "jdwl_app_bzyzc");
			} else if (pendingAction == 2) {
				startVideoService(activity, serviceConfig);
			}
		}
		pendingAction = -1;
	}
}

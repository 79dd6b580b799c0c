package com.jd.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.push.ShowMessageActivity;
import com.jd.smart.fragment.TabMainFragment;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;

import java.util.HashMap;
import java.util.Timer;

/**
 * The main screen: a bottom tab bar over the tab pages. Tags as MainTabChangeListener counts
 * them: home (the devices), health, car (the mall), jbox (the cloud drive), and me.
 * <p>
 * Extras: "index" selects a tab by position, "source" "login" comes back from signing in or
 * registering (home tab), "show" carries a pushed message, which opens ShowMessageActivity.
 */
public class MainFragmentActivity extends JDBaseFragmentActivty {

	private static MainFragmentActivity instance;

	/**
	 * Tag, label and fragment class of each tab, in bar order. FragmentTabHost instantiates the
	 * pages by class name.
	 */
	static final Object[][] TABS = {
			{"home", R.string.main_tab_home, "com.jd.smart.fragment.TabMainFragment"},
			{"health", R.string.main_tab_health, "com.jd.smart.fragment.TabHealthFragment"},
			{"car", R.string.main_tab_car, "com.jd.smart.fragment.TabHomeFragment"},
			{"jbox", R.string.main_tab_jbox, "com.jd.smart.fragment.TabJBoxFragment"},
			{"me", R.string.main_tab_me, "com.jd.smart.fragment.TabMeFrgment"},
	};

	/** How often the push state follows the login state, in ms. */
	private static final long PUSH_STATE_PERIOD = 60 * 1000;

	FragmentTabHost tabHost;
	/** The bottom bar: one item per tab, in TABS order; the TabWidget itself stays hidden. */
	ViewGroup tabBar;
	private Timer pushStateTimer;
	/** Set once this start's registration id went to the backend with a loaded device list. */
	boolean pushIdReported;

	public static MainFragmentActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (Object[] tab : TABS) {
			try {
				tabHost.addTab(tabHost.newTabSpec((String) tab[0]).setIndicator(getString((Integer) tab[1])),
						Class.forName((String) tab[2]), null);
			} catch (ClassNotFoundException e) {
				JdLog.logThrowable(e);
				continue;
			}
			TextView item = (TextView) inflater.inflate(R.layout.main_tab_indicator, tabBar, false);
			item.setText((Integer) tab[1]);
			item.setOnClickListener(new MainTabClickListener(this, tabBar.getChildCount()));
			tabBar.addView(item);
		}
		selectTab(0);
		tabHost.setOnTabChangedListener(new MainTabChangeListener(this));

		handleIntent(getIntent());

		pushStateTimer = new Timer("push-state", true);
		pushStateTimer.schedule(new PushStateTask(this), 0, PUSH_STATE_PERIOD);

		if (JDApplication.getInstance().hasLoginInfo(this)) {
			requestMsgPassword();
			// The drive's transfer service runs for the signed-in user before its pages listen to it.
			startService(new Intent(this, HttpTransmissionService.class).setAction(HttpTransmissionService.LOGIN_SUCCESSFULLY_TASK));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Shows the tab at index (positions beyond the last tab are ignored) and marks its item in
	 * the bottom bar.
	 */
	void selectTab(int index) {
		if (index >= tabBar.getChildCount()) {
			return;
		}
		tabHost.setCurrentTab(index);
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setSelected(i == index);
		}
	}

	/**
	 * The tab host brings back the tab shown before the page was made again (the phone turned);
	 * the bottom bar marks that one, not the first.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectTab(tabHost.getCurrentTab());
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		int index = intent.getIntExtra("index", -1);
		if ("login".equals(intent.getStringExtra("source"))) {
			index = 0;
		}
		if (index >= 0) {
			selectTab(index);
		}
		String message = intent.getStringExtra("show");
		if (message != null) {
			intent.removeExtra("show");
			Intent show = new Intent(this, ShowMessageActivity.class);
			show.putExtra("show", message);
			startActivity(show);
		}
	}

	/** Back first closes the home tab's drawer or ends its card editing (TabMainFragment.handleBackPressed). */
	@Override
	public void onBackPressed() {
		if ("home".equals(tabHost.getCurrentTabTag())
				&& ((TabMainFragment) getSupportFragmentManager().findFragmentByTag("home")).handleBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (pushStateTimer != null) {
			pushStateTimer.cancel();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * A user signed in: the main screen fetches the user's message key, gives the drive's transfer
	 * service its login step and binds this phone's push registration id to the user.
	 */
	public static void onUserLoggedIn() {
		MainFragmentActivity main = instance;
		if (main != null) {
			main.requestMsgPassword();
			main.startService(new Intent(main, HttpTransmissionService.class).setAction(HttpTransmissionService.LOGIN_SUCCESSFULLY_TASK));
			main.pushIdReported = false;
			String regId = PreferenceUtil.getValue(main, "pref_user", "pushRegid", "");
			main.updatePushRegistrationId(TextUtils.isEmpty(regId) ? JPushInterface.getRegistrationID(main) : regId);
		}
	}

	/**
	 * Tints the status bar behind the title bar of a tab page and, when title is given, shows it
	 * in the page's title view (tv_title).
	 */
	public static void initTitleBar(Activity activity, String title) {
		if (activity instanceof MainFragmentActivity) {
			((MainFragmentActivity) activity).setTitleBarBackground(R.color.titile_bar_bg);
		}
		if (activity != null && title != null) {
			View titleView = activity.findViewById(R.id.tv_title);
			if (titleView instanceof TextView) {
				((TextView) titleView).setText(title);
			}
		}
	}

	/**
	 * Asks the backend for the user's id for the video customer service; UidResponseHandler
	 * keeps it and passes start and finish on to callback.
	 */
	public static void requestVideoService(Activity activity, TextResponseHandler callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pin", PreferenceUtil.getValue(activity, "pref_user", "pin", ""));
		HttpUtils.post("https://gateway.example/c/service/getUserNewUId", HttpUtils.buildParams(params),
				new UidResponseHandler(callback, activity));
	}

	/**
	 * The home tab's device list finished loading: once per start, with a signed-in user, the
	 * push registration id goes to the backend.
	 */
	public static void onDeviceListLoaded(MainFragmentActivity main) {
		if (main == null || main.isFinishing() || main.pushIdReported) {
			return;
		}
		if (JDApplication.getInstance().hasLoginInfo(main)) {
			main.updatePushRegistrationId(JPushInterface.getRegistrationID(main));
		}
	}

	/**
	 * Binds the registration id of this phone's push client to the signed-in user, so the
	 * user's messages reach it. Without a user or an id nothing is sent.
	 */
	public void updatePushRegistrationId(String registrationId) {
		if (TextUtils.isEmpty(registrationId) || !JDApplication.getInstance().hasLoginInfo(this)) {
			return;
		}
		pushIdReported = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("regId", registrationId);
		params.put("platform", "android");
		HttpUtils.post("https://gateway.example/f/service/bindPushRegid", HttpUtils.buildParams(params),
				new PushRegidResponseHandler(this));
	}

	/**
	 * The user's key for pushed message ids, kept by PasswordResponseHandler as "msg_pwd".
	 */
	void requestMsgPassword() {
		HttpUtils.post("https://gateway.example/f/service/getMsgPassword", "{}", new PasswordResponseHandler(this));
	}
}

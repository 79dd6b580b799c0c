package com.jd.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.config.AppState;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.VersionModel;
import com.jd.smart.utils.PackageInfoUtil;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.SerializedPrefUtil;
import com.jd.smart.view.GesturePwdStore;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jd.wjlogin_sdk.common.WJLoginHelper;

/**
 * Settings: the gesture lock (set or reset), clearing the cache, checking for a new version
 * (findSmartByPlatform), about and help, and logging out. Its static clear... methods are how
 * the rest of the app forgets a user or a session.
 */
public class SystemSettingActivity extends JDBaseActivity implements View.OnClickListener {

	TextView cacheSizeView;
	TextView versionStatusView;
	TextView gestureStateView;
	Button logoutButton;
	VersionModel versionModel;
	Gson gson;
	int currentVersionCode;

	// ---- what the rest of the app calls ----

	/**
	 * Forgets the session: the stored A2, pin and cookie, the sign-in helper's session and the
	 * chat's. The user name stays, so the login page can offer it again.
	 */
	public static void clearLoginInfo(Context context) {
		PreferenceUtil.clearKeys("pref_user", "A2", "pin", context);
		PreferenceUtil.clearKeys("pref_user", "cookie", "user_passwd", context);
		new WJLoginHelper(context, JDApplication.getClientInfo()).clearLocalUserInfo();
		JdImSdkWrapper.quit(true);
	}

	/**
	 * Forgets the user: the session, the user's cached car and body profile and latest
	 * customer-service message.
	 */
	public static void clearUserInfo(Context context) {
		clearLoginInfo(context);
		PreferenceUtil.clearPrefs("car", context);
		PreferenceUtil.clearPrefs("owner_msg", context);
		AppState.customerMsgContent = "";
		AppState.customerMsgTime = "";
	}

	/**
	 * After logging out: the user, the user's local files and family data.
	 */
	public static void clearUserData(Context context) {
		clearUserInfo(context);
		FileUtils.clearRootLocalFiles();
		SerializedPrefUtil.clearPrefs(context, "family");
	}

	/**
	 * The app's own settings (kept in "jdsmart"), e.g. after the gesture password is forgotten.
	 */
	public static void clearSettings(Context context) {
		context.getSharedPreferences("jdsmart", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Deletes the app's cache directory (pictures, pages, device templates).
	 */
	public static void clearCache() {
		deleteTree(JDApplication.getInstance().getCacheDir(), false);
	}

	/**
	 * A web page that redirected too often usually carries a broken login cookie: the cookies are
	 * dropped so the next load starts clean.
	 */
	public static void handleTooManyRedirects() {
		JdLog.logDefault("onTooManyRedirects: cookies cleared");
		CookieManager.getInstance().removeAllCookies(null);
	}

	static long sizeOf(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				size += sizeOf(child);
		}
		return size;
	}

	private static void deleteTree(File file, boolean self) {
		if (file == null || !file.exists())
			return;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteTree(child, true);
		}
		if (self)
			file.delete();
	}

	/**
	 * Tells the backend to stop pushing to this phone's push client. The id stays kept: the push
	 * client gives it once, and the next user's sign-in binds it and sign-out unbinds it again.
	 */
	public void unbindPushRegid(String regid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regid);
		params.put("platform", "android");
		HttpUtils.post("https://gateway.example/f/service/unbindPushRegid", HttpUtils.buildParams(params),
				new PushUnbindResponseHandler());
	}

	/**
	 * Answer of unbindPushRegid: only logged.
	 */
	static class PushUnbindResponseHandler extends TextResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			JdLog.logDefault("unbindPushRegid: " + responseString);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			JdLog.logDefault("unbindPushRegid failed: " + statusCode);
		}
	}

	// ---- the screen ----

	/**
	 * "暂无缓存" when the cache is empty, else its size in KB or MB.
	 */
	static String formatCacheSize(long bytes) {
		if (bytes <= 0)
			return "暂无缓存";
		if (bytes < 1024 * 1024)
			return String.format("%.1fKB", bytes / 1024.0);
		return String.format("%.1fMB", bytes / (1024.0 * 1024.0));
	}

	private void updateViews() {
		cacheSizeView.setText(formatCacheSize(sizeOf(getCacheDir())));
		boolean loggedIn = JDApplication.getInstance().hasLoginInfo(this);
		logoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		String userName = PreferenceUtil.getValue(this, "pref_user", "user_name", "");
		gestureStateView.setText(GesturePwdStore.hasPattern(this, userName) ? "已开启" : "未开启");
	}

	/**
	 * Asks findSmartByPlatform for the newest version; VersionCheckCallback shows the answer.
	 */
	void checkVersion(boolean showToast) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("platform", "smart_android_type2");
		params.put("osVersion", android.os.Build.VERSION.SDK_INT + "");
		HttpUtils.post(ApiUrls.findSmartByPlatformUrl, HttpUtils.buildParams(params),
				new VersionCheckCallback(this, this, showToast));
	}

	private void showClearCacheDialog() {
		PromptDialog dialog = new PromptDialog(this, R.style.jdPromptDialog);
		dialog.title = "确定清除缓存吗？";
		dialog.show();
		dialog.setConfirmListener(new CacheClearClickListener(this, dialog));
		dialog.setCancelListener(new DismissListener(dialog));
		dialog.setOnCancelListener(new DialogCancelListener(this));
	}

	private void showUpdateDialog() {
		PromptDialog dialog = new PromptDialog(this, R.style.jdPromptDialog);
		dialog.title = "发现新版本";
		dialog.message = versionModel.getChanges();
		boolean force = "302".equals(versionModel.getUpgrade());
		dialog.show();
		dialog.setConfirmText("立即更新");
		dialog.setConfirmListener(new UpdateConfirmClickListener(this, force, dialog));
		if (force) {
			dialog.setCancelVisibility(View.GONE);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.setCancelText("以后再说");
			dialog.setCancelListener(new UpgradePromptClickListener(this, dialog));
		}
	}

	/**
	 * Logging out ends the session on the sign-in service and on the backend (offline), then the
	 * push id is unbound and OfflineLogoutCallback clears the user's data.
	 */
	private void logout() {
		MobJaAgentProxy.onEvent(this, "weilian_201607054|11");
		String regid = PreferenceUtil.getValue(this, "pref_user", "pushRegid", "");
		if (!TextUtils.isEmpty(regid))
			unbindPushRegid(regid);
		new WJLoginHelper(this, JDApplication.getClientInfo()).exitLogin(null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile_id", com.jd.smart.utils.DeviceUtils.getDeviceId());
		HttpUtils.post(ApiUrls.logoutUrl, HttpUtils.buildParams(params), new OfflineLogoutCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finishWithAnimation();
			break;
		case R.id.rl_gesture_lock: {
			if (!JDApplication.getInstance().hasLoginInfo(this)) {
				Intent login = new Intent(this, LoginActivity.class);
				login.putExtra("activity_name", SystemSettingActivity.class.getName());
				startPage(login);
				break;
			}
			String userName = PreferenceUtil.getValue(this, "pref_user", "user_name", "");
			Intent intent = new Intent(this, GesturesPwdResetActivity.class);
			intent.putExtra("key", GesturePwdStore.hasPattern(this, userName) ? "reset" : "create");
			startPage(intent);
			break;
		}
		case R.id.rl_clear_cache:
			showClearCacheDialog();
			break;
		case R.id.rl_version_check:
			if (versionModel != null)
				showUpdateDialog();
			else
				checkVersion(true);
			break;
		case R.id.rl_about:
			startPage(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.rl_help:
			startPage(new Intent(this, HelpActivity.class));
			break;
		case R.id.button_logout: {
			PromptDialog dialog = new PromptDialog(this, R.style.jdPromptDialog);
			dialog.title = "确定退出登录吗？";
			dialog.show();
			dialog.setConfirmListener(new LogoutConfirmListener(this, dialog));
			dialog.setCancelListener(new DismissListener(dialog));
			break;
		}
		}
	}

	/**
	 * Cancel of the settings dialogs.
	 */
	static class DismissListener implements View.OnClickListener {
		final PromptDialog dialog;

		DismissListener(PromptDialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Confirm of "确定退出登录吗？".
	 */
	static class LogoutConfirmListener implements View.OnClickListener {
		final SystemSettingActivity activity;
		final PromptDialog dialog;

		LogoutConfirmListener(SystemSettingActivity activity, PromptDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		public void onClick(View v) {
			dialog.dismiss();
			activity.logout();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("设置");
		cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
		versionStatusView = (TextView) findViewById(R.id.tv_version_status);
		gestureStateView = (TextView) findViewById(R.id.tv_gesture_state);
		logoutButton = (Button) findViewById(R.id.button_logout);
		logoutButton.setOnClickListener(this);
		findViewById(R.id.rl_gesture_lock).setOnClickListener(this);
		findViewById(R.id.rl_clear_cache).setOnClickListener(this);
		findViewById(R.id.rl_version_check).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.rl_help).setOnClickListener(this);
		currentVersionCode = PackageInfoUtil.getVersionCode(this);
		versionStatusView.setText("V" + PackageInfoUtil.getVersionName(this));
		checkVersion(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateViews();
	}
}

/*
 * Base class for the app's pages that ties each one into shared application state. Its lifecycle
 * callbacks record the current page in JDApplication, keep the activity stack, report starts and
 * stops for the gesture-lock count, feed page analytics and resume or stop push based on stored
 * login. Static fields hold process-wide helpers: one loading dialog, one reused toast, the
 * jdsmart preferences, a UI handler and a view token. It also adds slide animations, status bar
 * tinting and a one-time prompt to reset a cleared gesture password.
 */
package com.jd.smart;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jd.smart.activity.FeedbackActivity;
import com.jd.smart.activity.GesturesPwdResetActivity;
import com.jd.smart.activity.HelpActivity;
import com.jd.smart.activity.LoadingActivity;
import com.jd.smart.activity.OwnerCenterUI;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.QuestionFeedbackActivity;
import com.jd.smart.activity.SelectProblemDevActivity;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.activity.VoiceControlActivity;
import com.jd.smart.activity.scene.CreateSceneUI;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.StatusBarTint;
import com.jd.smart.view.LoadingDialog;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

public class JDBaseActivity extends Activity {

	/**
	 * Full class name of the concrete page, used as the tag of its lifecycle logs.
	 */
	public final String pageName = getClass().getName();

	/**
	 * Static: at most one loading dialog exists across all pages. showLoading creates it only when
	 * none exists, and hideLoading always clears it.
	 */
	public static LoadingDialog loadingDialog;
	public Activity activity;
	/**
	 * Reused so a new message replaces the text of the toast already shown instead of queuing
	 * another.
	 */
	private static Toast toast;
	/**
	 * Static, so it holds the time of the most recent onCreate of any page.
	 */
	public static long createTime=0;
	PromptDialog promptDialog;
	/**
	 * Opened lazily and shared by every page and by JDApplication.getAppPreferences.
	 */
	private static SharedPreferences appPreferences;
	public static Handler uiHandler = new UiMessageHandler();
	private StatusBarTint titleBarHelper;

	public static void showLoading(Context aty) {
		// Does nothing while a dialog already exists, even one built for another page. Show
		// failures are printed only when error logging is on.
		if(loadingDialog==null){
			loadingDialog = new LoadingDialog(aty);
			if(!loadingDialog.isShowing()){
				try {
					loadingDialog.show();
				} catch (Throwable e) {
					if(JdLog.errorLogEnabled) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void postToUiHandler(Runnable action) {
		// Null actions are dropped rather than posted.
		if (action != null) {
			uiHandler.post(action);
		}
	}
	
	public static void showToast(String str) {
		showToastWithDuration(str, Toast.LENGTH_SHORT);
	}

	private static void showToastWithDuration(String str, int duration) {
		// Empty or null text is ignored. The first toast is made on the application; later calls
		// only change its text and duration and show it again.
		if (!TextUtils.isEmpty(str)) {
			if (toast != null) {
				toast.setText(str);
				toast.setDuration(duration);
			} else {
				toast = Toast.makeText(JDApplication.getInstance(), str, duration);
			}
			toast.show();
		}
	}

	public static boolean isLoadingShowing(Context context){
		return loadingDialog!=null&&loadingDialog.isShowing();
	}

	public static SharedPreferences getAppPreferences(){
		if(appPreferences==null){
			appPreferences = JDApplication.getInstance().getSharedPreferences("jdsmart", Context.MODE_PRIVATE);
		}
		return appPreferences;
	}

	public static void hideLoading(Context aty) {
		// The static field is cleared even when the dialog was not showing or cancel failed, so
		// the next showLoading builds a fresh dialog.
		if (loadingDialog != null) {
			if(loadingDialog.isShowing())
				try {
					loadingDialog.cancel();
				}catch (Throwable e){
					JdLog.logThrowable(e);
				}
		}
		loadingDialog = null;
	}
	
	/**
	 * 页面跳转动画到二级页面
	 */
	private void overrideEnterAnimation() {
		overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
	}

	/**
	 * 页面关闭动画关闭二级页面
	 */
	private void overrideExitAnimation() {
		overridePendingTransition(R.anim.main_translatexf100to0, R.anim.main_translatex0to100);
	}

	public void startPage(Intent intent){
		startActivity(intent);
		overrideEnterAnimation();
	}
	
	public void startPageForResult(Intent intent, int requestCode){
		startActivityForResult(intent, requestCode);
		overrideEnterAnimation();
	}

	@TargetApi(19)
	protected void setTranslucentStatusBar(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	boolean finishing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		JDApplication.currentActivity = this;
		ActivityStackManager.getInstance().pushActivity(this);
		JdLog.logDebug(pageName, "onCreate");
		createTime=System.currentTimeMillis();
		// A page created while JDApplication reports a BLE connection finishes at once; analytics
		// is still told the page was entered.
		if (JDApplication.getInstance().isBleConnected()) {
			JdLog.logDebug(pageName, "onCreate exit app");
			finish();
		}
		MobJaAgentProxy.onEnterPage(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any open reset prompt is dismissed and dropped together with the page's stack entry.
		dismissPrompt();
		ActivityStackManager.getInstance().removeActivity(this);
		JdLog.logDebug(pageName, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open loading dialog; otherwise it goes to the platform unless
		// interceptBackKey returns true. Menu is always consumed, and other keys go to the
		// platform.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (loadingDialog != null) {
				hideLoading(this);
			} else  if (!interceptBackKey()) {
				return super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobJaAgentProxy.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set again here, not only in onCreate, so it follows the page the user returns to. Push
		// is resumed while login info is stored and stopped otherwise.
		JDApplication.currentActivity = this;
		MobJaAgentProxy.onResume(this);
		checkGestureLock();
		if(JDApplication.getInstance().hasLoginInfo(activity)){
			JPushInterface.resumePush(getApplicationContext());
		}else{
			JPushInterface.stopPush(getApplicationContext());
		}
	}

	/**
	 * 子类返回true时拦截返回键
	 */
	public boolean interceptBackKey() {
		return false;
	};

	public static boolean isTransitioning = false;

	public void finishWithAnimation(){
		super.finish();
		overrideExitAnimation();
	}
	
	/**
	 * Starts the page with the exit animation pair, so the motion looks like closing a page
	 * instead of opening one.
	 */
	public void startPageWithAnimation(Intent intent){
		startActivity(intent);
		overrideExitAnimation();
	}

	protected void setTitleBarColor(int color) {
		if (titleBarHelper != null) {
			titleBarHelper.setLightMode(activity, color);
		}
	}

	protected void setStatusBarColor(int color) {
		if (titleBarHelper != null) {
			// Dark status icons are always requested. Where light mode is unsupported, the title
			// bar color resource is swapped for the status_bar_bg drawable before tinting.
			if (StatusBarTint.isLightModeSupported()) {
				titleBarHelper.setLightMode(activity, StatusBarTint.STYLE_DARK_ICONS);
				titleBarHelper.setTintResource(color);
			} else if (titleBarHelper != null) {
				color = color == R.color.titile_bar_bg ? R.drawable.status_bar_bg : color;
				titleBarHelper.setLightMode(activity, StatusBarTint.STYLE_DARK_ICONS);
				titleBarHelper.setTintResource(color);
			}
		}
	}

	protected void setTitleBarBackground(int resId) {
		if (titleBarHelper != null) {
			titleBarHelper.setTintResource(resId);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Activity.onTouchEvent only sees touches no view consumed, so a tap on empty space hides
		// the soft keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates first, so the View overload below applies the same window fitting and status
		// bar handling.
		setContentView(View.inflate(this, layoutResID, null));
	}

	@Override
	public void setContentView(View decorView) {

		// Every page except OwnerCenterUI fits system windows on API 14 and above, which pads its
		// content clear of the system bars.
		if (!(this instanceof OwnerCenterUI) && Build.VERSION.SDK_INT >= 14){
			decorView.setFitsSystemWindows(true);
		}

		super.setContentView(decorView);

		// Pages with a main_title_tag view, or of the listed classes, get a translucent, tinted
		// status bar on API 19 and above; all other pages clear translucency there.
		if(decorView.findViewById(R.id.main_title_tag) != null ||
				this instanceof SmartShopActivity ||
				this instanceof HelpActivity ||
				this instanceof QuestionFeedbackActivity ||
				this instanceof GesturesPwdResetActivity ||
				this instanceof FeedbackActivity ||
				this instanceof CreateSceneUI ||
				this instanceof VoiceControlActivity ||
				this instanceof SelectProblemDevActivity){
			if (Build.VERSION.SDK_INT >= 19) {
				setTranslucentStatusBar(true);
				titleBarHelper = new StatusBarTint(this);
				titleBarHelper.setTintEnabled(true);
				setStatusBarColor(R.color.titile_bar_bg);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 19) {
				setTranslucentStatusBar(false);
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every page started from here receives the caller's class name as the extra
		// JDMA_lastPage.
		intent.putExtra("JDMA_lastPage", this.getClass().getName());
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int i) {
		intent.putExtra("JDMA_lastPage", this.getClass().getName());
		super.startActivityForResult(intent, i);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with the -1 sent from onStop to keep JDApplication's count of started pages.
		JDApplication.getInstance().onActivityCountChanged(this, 1);
	}

	@Override
	protected void onStop() {
		super.onStop();
		JDApplication.getInstance().onActivityCountChanged(this, -1);
	}

	private void checkGestureLock(){
		// Runs once per firstLaunch cycle, on the first page after the splash. Dismissing the prompt
		// sets firstLaunch back to true, so the check can run again.
		if(JDApplication.getInstance().hasLoginInfo(activity) && JDApplication.firstLaunch && !(this instanceof LoadingActivity)){
			JDApplication.firstLaunch = false;
			String user_name = PreferenceUtil.getValue(activity, "pref_user", "user_name", "");
			// lock_state counts as 0 here when not saved. Only states 4 and 5 show the reset
			// prompt; any other value just uses up the firstLaunch flag.
			switch(PreferenceUtil.getValue(activity, user_name, "lock_state", 0).intValue()){
				case 4:
				case 5:
					showGestureResetPrompt(user_name, "忘记手势密码，手势密码已清除。是否重新设置？", "重新设置");
					break;
				default:
					break;
			}
		}
	}

	private void showGestureResetPrompt(final String user_name, String title, String yesText){
		// One prompt is reused per page. Closing it by any path, including the confirm button,
		// sets lock_state back to 1 and firstLaunch back to true.
		if(promptDialog == null)
			promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
		promptDialog.message = title;
		promptDialog.show();
		promptDialog.setCanceledOnTouchOutside(false);
		promptDialog.setConfirmText(yesText);

		promptDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, GesturesPwdResetActivity.class);
				// Opens GesturesPwdResetActivity in create mode with the slide-in animation.
				intent.putExtra("key", "create");
				startPage(intent);

				dismissPrompt();
			}
		});
		promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PreferenceUtil.putValue(activity, user_name, "lock_state", 1);
				JDApplication.firstLaunch = true;
			}
		});
	}

	private void dismissPrompt() {
		if(promptDialog != null){
			promptDialog.dismiss();
			promptDialog = null;
		}
	}

	// Members the cloud drive screens (com.weltetia.cloud.jbox, TabJBoxFragment) call on their base.
	/** Token of the current view; requests made under an older token are ignored by their callbacks. */
	public static long refreshViewToken = System.currentTimeMillis();

	public static void refreshViewToken() {
		refreshViewToken = System.currentTimeMillis();
	}

	public static void toastLong(String str) {
		showToastWithDuration(str, Toast.LENGTH_LONG);
	}

	/** Back from the title bar or the key; screens override it and return true once handled. */
	public boolean onBack() {
		// By default closes the page and reports it handled, so onBackPressed does not also call
		// the platform's back handling.
		finish();
		return true;
	}

	/** A page its own key handling already closed does not step back through onBack. */
	@Override
	public void onBackPressed() {
		if (isFinishing() || !onBack()) {
			super.onBackPressed();
		}
	}

	public static void startActivityForResultNoExceptionStatic(Activity activity, Intent intent, int requestCode) {
		try {
			// Start failures, such as no matching activity, are logged rather than thrown.
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	public static void savePreference(String key, String value) {
		// commit writes synchronously on the calling thread; getAppPreferences opens the jdsmart
		// file on first use.
		getAppPreferences().edit().putString(key, value).commit();
	}

	public static void savePreference(String key, boolean value) {
		getAppPreferences().edit().putBoolean(key, value).commit();
	}

	public static void savePreference(String key, long value) {
		getAppPreferences().edit().putLong(key, value).commit();
	}

	public static String getStringPreference(String key, String defValue) {
		return getAppPreferences().getString(key, defValue);
	}

	public static boolean getBooleanPreference(String key, boolean defValue) {
		return getAppPreferences().getBoolean(key, defValue);
	}

	public static Long getLongPreference(String key, Long defValue) {
		// A null default becomes 0, so the result is never null and a missing key gives 0.
		return getAppPreferences().getLong(key, defValue == null ? 0L : defValue);
	}

	public static void saveDisplayMode(int mode) {
		getAppPreferences().edit().putInt("display_mode", mode).commit();
	}

	public static int getDisplayMode() {
		// Gives 0 when no display mode has been saved.
		return getAppPreferences().getInt("display_mode", 0);
	}

	/** Log tag of the drive screens; the concrete page's class name. */
	protected final String TAG = getClass().getSimpleName();

	/**
	 * Opens the drive's transfer list (TransmissionManagerActivity). With startTransfer the
	 * transfer service (HttpTransmissionService) is started, or woken, on the tasks just queued
	 * through HttpTransmissionService.setTransmissionList.
	 */
	public static void toTransManagerActivity(boolean startTransfer) {
		// Uses the current page when there is one. With only the application as context, the list
		// is started with FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs.
		Context context = JDApplication.currentActivity != null ? JDApplication.currentActivity : JDApplication.getInstance();
		if (startTransfer) {
			Intent service = new Intent().setClassName(context, "com.weltetia.cloud.jbox.http.HttpTransmissionService");
			// The transfer service gets the _add_transmission_task action before the list opens.
			service.setAction("_add_transmission_task");
			context.startService(service);
		}
		Intent intent = new Intent().setClassName(context, "com.weltetia.cloud.jbox.activity.TransmissionManagerActivity");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

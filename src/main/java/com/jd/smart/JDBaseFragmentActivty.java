/*
 * Base activity for fragment screens that ties lifecycle, navigation and status-bar handling
 * together. onCreate records the instance, creates handler and pushes it onto
 * ActivityStackManager; onStart checks the gesture lock and reports +1 to JDApplication's activity
 * count, onStop reports -1, and onDestroy closes the prompt and removes the activity from the
 * stack. setContentView decides, from the layout and the concrete class, whether the status bar
 * becomes translucent with a StatusBarTint, and the title-bar methods act only when that tint
 * exists. The Toast and LoadingDialog are static and shared by all instances.
 */
package com.jd.smart;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jd.smart.activity.HealthDetailsActivity;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.NewRegisterActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.SportsDetailsActivity;
import com.jd.smart.activity.VideoPlayerActivity;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.StatusBarTint;
import com.jd.smart.view.LoadingDialog;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

public class JDBaseFragmentActivty extends FragmentActivity {

	/**
	 * Set to this in onCreate and null before it; the listener classes use it as their Context.
	 */
	public Activity activity;
	/**
	 * Reused after the first call, so a new message replaces the current text and duration instead
	 * of queueing another toast.
	 */
	private static Toast toast;
	/**
	 * Created only by setContentView on API 19 and above for marked layouts or listed screens;
	 * when null, the title-bar methods do nothing.
	 */
	private StatusBarTint statusBarTint;
	/**
	 * Package-private so ActivityGestureResetClickListener can dismiss it; created lazily by
	 * showGestureResetPrompt and nulled by dismissPrompt.
	 */
	PromptDialog promptDialog;
	/**
	 * Set by the confirm handler and read by the dismiss listener to decide whether to write
	 * lock_state.
	 */
	boolean gestureResetPending = false;

	public static void showToast(String text) {
		showToastFor(text, Toast.LENGTH_LONG);
	}

	protected void setTitleBarBackground(int color) {
		// KitKat及以上需要可设置颜色
		if (statusBarTint != null) {
			// Dark status-bar icons are requested before the tint is set.
			statusBarTint.setLightMode(activity, StatusBarTint.STYLE_DARK_ICONS);
			if (StatusBarTint.isLightModeSupported()) {
				statusBarTint.setTintResource(color);
			} else {
				// Without light-mode support, the default R.color.titile_bar_bg is swapped for
				// R.drawable.status_bar_bg; other values pass through unchanged.
				statusBarTint
						.setTintResource(color == R.color.titile_bar_bg ? R.drawable.status_bar_bg
								: color);
			}
		}
	}

	private static void showToastFor(String text, int length) {
		// Null or empty text shows nothing; the toast is built on the application context, not on
		// this activity.
		if (!TextUtils.isEmpty(text)) {
			if (toast == null) {
				toast = Toast.makeText(JDApplication.getInstance(), text,
						length);
			} else {
				toast.setText(text);
				toast.setDuration(length);
			}
			toast.show();
		}
	}

	public static LoadingDialog loadingDialog;

	public static void showLoading(Context context) {
		// The context must be an Activity for the cast; nothing happens while a dialog is tracked
		// or the activity is finishing.
		if (loadingDialog == null && !((Activity) context).isFinishing()) {
			loadingDialog = new LoadingDialog(context);
			if (!loadingDialog.isShowing()) {
				try {

					loadingDialog.show();
				} catch (Exception e) {
					if (JdLog.errorLogEnabled) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		// handler is null until this runs.
		handler = new Handler();
		ActivityStackManager.getInstance().pushActivity(this);
		MobJaAgentProxy.onEnterPage(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The prompt is closed before the activity leaves the stack.
		dismissPrompt();
		ActivityStackManager.getInstance().removeActivity(this);
	}

	protected void onPause() {
		super.onPause();
		MobJaAgentProxy.onPause(this);
	}

	protected void onResume() {

		super.onResume();
		MobJaAgentProxy.onResume(this);
	}

	/**
	 * On touch-down that no child view consumed, hides the soft keyboard of the focused view when
	 * it has a window token.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

	protected void setFullscreen(boolean fullscreen) {
		// FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are set or cleared together, so the layout
		// also extends past the system bars in fullscreen.
		if (fullscreen) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}	
	}

	protected void setTitleBarColor(int color) {
		if (statusBarTint != null) {
			// The value goes to setLightMode as its style argument, unlike setTitleBarBackground,
			// which uses it as a tint resource.
			statusBarTint.setLightMode(activity, color);
		}
	}

	/**
	 * 设置状态栏颜色样式
	 */
	protected void setTitleBarStyle(int colorType) {
		if (statusBarTint != null) {
			statusBarTint.setColor(colorType);
		}
	}

	private void animateBack() {
		overridePendingTransition(R.anim.main_translatexf100to0,
				R.anim.main_translatex0to100);
	}

	private void animateForward() {
		overridePendingTransition(R.anim.main_translatex100to0,
				R.anim.main_translatex0tof100);
	}

	public void finishWithAnimation() {
		// Calls super.finish directly, so this class's finish override is skipped and the loading
		// dialog is not hidden here.
		super.finish();
		animateBack();
	}

	@Override
	public void finish() {
		// The dialog is static, so this hides whatever dialog any screen showed.
		hideLoading(this);
		super.finish();
	}

	/**
	 * Tags the intent but calls the superclass start, so no transition is played.
	 */
	public void startPageSilently(Intent intent) {
		intent.putExtra("JDMA_lastPage", className);
		super.startActivity(intent);
	}

	public void startPageForward(Intent intent) {
		startActivity(intent);
		animateForward();
	}

	/**
	 * startActivityForResult below does not animate, so the forward transition is added here.
	 */
	public void startPageForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		animateForward();
	}

	/**
	 * Holds the runtime subclass name and is used as the "JDMA_lastPage" value.
	 */
	public final String className = this.getClass().getName();

	@Override
	protected void onStart() {
		super.onStart();

		checkGestureLock();
		JDApplication.getInstance().onActivityCountChanged(this, +1);
	}

	@Override
	protected void onStop() {
		super.onStop();

		JDApplication.getInstance().onActivityCountChanged(this, -1);
	}

	/** Screens that must not show the gesture-reset prompt (the health details) clear this before onCreate. */
	protected boolean gestureLockEnabled = true;

	/**
	 * Works once per process: the first qualifying onStart clears JDApplication.firstLaunch, even
	 * when no prompt follows. It reads the user name from "pref_user", then that user's
	 * lock_state, defaulting to 0. Example: lock_state 4 or 5 shows the prompt, while 0 or 1 shows
	 * nothing.
	 */
	private void checkGestureLock() {
		if (gestureLockEnabled && JDApplication.getInstance().hasLoginInfo(activity)) {
			if (JDApplication.firstLaunch) {
				JDApplication.firstLaunch = false;

				String userName = PreferenceUtil.getValue(activity,
						"pref_user", "user_name", "");
				int lockState = PreferenceUtil.getValue(activity, userName,
						"lock_state", 0);

				switch (lockState) {
				case 4:
				case 5:
					showGestureResetPrompt(userName, "忘记手势密码，手势密码已清除。是否重新设置？", "重新设置");
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * One dialog per activity is reused. Confirm opens the reset screen; a dismiss without confirm
	 * stores lock_state 1, which the switch above never prompts for.
	 */
	private void showGestureResetPrompt(final String userName, String title,
			String confirm) {
		if (promptDialog == null) {
			promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
		}

		promptDialog.title = title;
		promptDialog.show();
		promptDialog.setCanceledOnTouchOutside(false);
		promptDialog.setConfirmText(confirm);
		promptDialog
				.setConfirmListener(new ActivityGestureResetClickListener(this));
		promptDialog
				.setOnDismissListener(new ActivityLockStateDismissListener(
						this, userName));
	}

	private void dismissPrompt() {
		// Nulling the field makes the next prompt build a fresh dialog.
		if (promptDialog != null) {
			promptDialog.dismiss();
			promptDialog = null;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates with no parent so the View overload can adjust the root before it is set.
		View view = View.inflate(this, layoutResID, null);
		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		// Every screen except these three lets its root fit the system windows.
		if (!(this instanceof VideoPlayerActivity || this instanceof LoginActivity
				|| this instanceof NewRegisterActivity)) {
			if (Build.VERSION.SDK_INT >= 14) {
				view.setFitsSystemWindows(true);
			}
		}
		super.setContentView(view);

		// Activity设置的布局有标识的话或者是指定的Activity就处理
		if (view.findViewById(R.id.main_title_tag) != null
				|| this instanceof MainFragmentActivity
				|| this instanceof ModelDetailActivity
				|| this instanceof HealthDetailsActivity
				|| this instanceof SportsDetailsActivity
				|| this instanceof LoginActivity
				|| this instanceof NewRegisterActivity) {
			// On API 19 and above the status bar turns translucent and a tint takes over its
			// color, starting with the default title color.
			if (Build.VERSION.SDK_INT >= 19) {
				setTranslucentStatus(true);
				statusBarTint = new StatusBarTint(this);
				statusBarTint.setTintEnabled(true);
				setTitleBarBackground(R.color.titile_bar_bg);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 19) {
				// Clears the translucent flag in case it was set earlier.
				setTranslucentStatus(false);
			}
		}
	}

	// 设置透明状态栏，需要KitKat及以上系统
	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and keeps the other window flags.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void startActivity(Intent intent) {
		// Every plain start from this activity is tagged and slides forward; the for-result
		// variant below tags without animating.
		intent.putExtra("JDMA_lastPage", className);
		super.startActivity(intent);
		animateForward();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("JDMA_lastPage", className);
		super.startActivityForResult(intent, requestCode);
	}

	public static void hideLoading(Context context) {
		// Dismisses only a showing dialog, then always drops the reference so the next showLoading
		// builds a new one.
		if (loadingDialog != null && loadingDialog.isShowing()) {

			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	/**
	 * Created in onCreate on the main thread, so posted runnables run on the UI thread.
	 */
	public Handler handler;
}

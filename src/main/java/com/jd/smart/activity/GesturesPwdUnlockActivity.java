/*
 * Guards the app with the stored gesture pattern and shows the user's name, avatar and how many
 * attempts remain. The pattern listener and the delayed clear task are built with this activity.
 * They can reach the shared fields errorCount, unlockState, the hint views and shakeAnimation,
 * plus saveLockState, showLoginDialog, clearLocalData and gotoLogin. onStart reloads the per-user
 * counters from preferences every time the screen becomes visible. The forget-password link wipes
 * the pattern and related data and opens login, and Back sends the user to the home screen instead
 * of closing this activity.
 */
package com.jd.smart.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.SerializedPrefUtil;
import com.jd.smart.utils.StatusBarTint;
import com.jd.smart.view.GesturePwdStore;
import com.jd.smart.view.LockPatternView;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GesturesPwdUnlockActivity extends Activity implements View.OnClickListener {

	private TextView usernameView;
	private ImageView avatarView;
	LockPatternView lockPatternView;
	TextView wrongHintView;
	TextView loginHintView;
	private TextView forgetPwdView;
	/**
	 * Loaded from shake_x in onCreate.
	 */
	Animation shakeAnimation;

	/**
	 * Set to this in onCreate. Every helper that reads or writes preferences goes through it, so
	 * those helpers need onCreate to have run.
	 */
	Activity activity;
	String userName;
	/**
	 * The count of failed attempts, mirrored in the per-user lock_error preference; the hint shows
	 * 5 minus this value.
	 */
	int errorCount;
	/**
	 * Mirrors the per-user lock_state preference and defaults to 2 when none is stored.
	 */
	int unlockState;
	PromptDialog promptDialog;

	Runnable delayedClearTask = new DelayedClearTask(GesturesPwdUnlockActivity.this);
	private LockPatternView.OnPatternListener patternListener = new PatternListenerUnlock(GesturesPwdUnlockActivity.this);

	/**
	 * Starting at 0 means that when no lock_error is stored yet, the first updateErrorHint falls
	 * back to zero failures.
	 */
	public GesturesPwdUnlockActivity() {
		super();
		errorCount = 0;
	}

	/**
	 * Refreshes userName, unlockState and errorCount, then shows or hides both hints. With no
	 * failures both hints are invisible. Otherwise the remaining count is 5 - errorCount; for
	 * example, 2 failures shows 3 tries left.
	 */
	private void updateErrorHint() {
		userName = PreferenceUtil.getValue(activity, "pref_user", "user_name", "");
		usernameView.setText(userName);

		unlockState = PreferenceUtil.getValue(activity, userName, "lock_state", 2);
		// The current in-memory count is the default, so a missing preference keeps whatever value
		// is already held.
		errorCount = PreferenceUtil.getValue(activity, userName, "lock_error", errorCount);
		if (errorCount <= 0) {
			loginHintView.setVisibility(View.INVISIBLE);
			wrongHintView.setVisibility(View.INVISIBLE);
		} else {
			int allowCount = 5 - errorCount;
			loginHintView.setVisibility(View.VISIBLE);
			wrongHintView.setVisibility(View.VISIBLE);
			wrongHintView.setText("密码错误，还可以再输入" + allowCount + "次");
		}
	}

	/**
	 * Writes under userName, which updateErrorHint loads in onStart.
	 */
	final void saveLockState(int lockErrorCount, int gesturesPwdState) {
		PreferenceUtil.putValue(activity, userName, "lock_error", lockErrorCount);
		PreferenceUtil.putValue(activity, userName, "lock_state", gesturesPwdState);
	}

	/**
	 * Reuses one dialog instance; the cancel button is hidden and neither outside touches nor Back
	 * close it, so the user must confirm.
	 */
	final void showLoginDialog() {
		if (promptDialog == null) {
			promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
		}
		// The message, buttons and listeners are reset on every call, so a reused dialog replaces
		// the previous confirm and dismiss listeners.
		promptDialog.message = "连续5次解锁失败，请重新登录";
		promptDialog.show();
		promptDialog.setCanceledOnTouchOutside(false);
		promptDialog.setCancelable(false);

		promptDialog.setCancelVisibility(View.GONE);
		promptDialog.setConfirmListener(new LoginRedirectListener(GesturesPwdUnlockActivity.this));
		promptDialog.setOnDismissListener(new LoginDismissListener(GesturesPwdUnlockActivity.this));
	}

	/**
	 * Dropping the reference makes the next showLoginDialog build a fresh dialog. onDestroy calls
	 * this so no dialog outlives the activity.
	 */
	private void dismissDialog() {
		if (promptDialog != null) {
			promptDialog.dismiss();
			promptDialog = null;
		}
	}

	/**
	 * Removes the A2 and pin entries and the "car" and "owner_msg" preferences. It wipes every
	 * entry of the "jdsmart" preferences and deletes the root local files. commit writes
	 * synchronously, so the clear is finished before this returns.
	 */
	final void clearLocalData() {
		PreferenceUtil.clearKeys("pref_user", "user_passwd", "A2", activity);
		PreferenceUtil.clearKeys("pref_user", "user_passwd", "pin", activity);
		PreferenceUtil.clearPrefs("car", activity);

		SharedPreferences jdSharedPreferences = JDApplication.getInstance().getSharedPreferences("jdsmart", Context.MODE_PRIVATE);
		SharedPreferences.Editor jdEditor = jdSharedPreferences.edit();
		jdEditor.clear();
		jdEditor.commit();

		FileUtils.clearRootLocalFiles();
		PreferenceUtil.clearPrefs("owner_msg", activity);
	}

	/**
	 * The intent carries an activity_name extra naming this screen. finish keeps the unlock screen
	 * from staying on the back stack behind login.
	 */
	final void gotoLogin() {
		Intent i = new Intent(activity, LoginActivity.class);
		i.putExtra("activity_name", "GesturesPwdUnlockActivity");
		startActivityWithAnim(i);
		finish();
	}

	/**
	 * The incoming screen slides in from the right while this one slides out.
	 */
	private void applySlideTransition() {
		overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
	}

	public void startActivityWithAnim(Intent intent) {
		startActivity(intent);
		applySlideTransition();
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on the window and writes the attributes back.
	 * onCreate only calls it on KITKAT or later.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void onClick(View v) {
		// Zeroes the error count and stores state 4 before clearing the pattern, system settings
		// and "family" preferences, then opens login.
		if (v.equals(forgetPwdView)) {
			errorCount = 0;
			unlockState = 4;
			saveLockState(errorCount, unlockState);
			GesturePwdStore.clearPattern(activity, userName);
			SystemSettingActivity.clearSettings(activity);
			SerializedPrefUtil.clearPrefs(activity, "family");
			gotoLogin();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestures_pwd_unlcok);
		// From KITKAT on, the status bar is made translucent and tinted. It is white in light mode
		// where supported, and otherwise uses the status_bar_bg drawable.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);

			StatusBarTint tintManager = new StatusBarTint(GesturesPwdUnlockActivity.this);
			tintManager.setTintEnabled(true);

			if(StatusBarTint.isLightModeSupported()){
				tintManager.setTintResource(R.color.white);
				tintManager.setLightMode(this, 2);
			}
			else{
				tintManager.setTintResource(R.drawable.status_bar_bg);
			}
		}
		avatarView = (ImageView) this.findViewById(R.id.iv_avatar);
		usernameView = (TextView) this.findViewById(R.id.tv_username);
		wrongHintView = (TextView) this.findViewById(R.id.tv_wrong_hint);
		loginHintView = (TextView) this.findViewById(R.id.tv_login_hint);
		forgetPwdView = (TextView) this.findViewById(R.id.tv_forget_pwd);
		lockPatternView = (LockPatternView) this.findViewById(R.id.lock_pattern_view);
		lockPatternView.setTactileFeedbackEnabled(true);
		lockPatternView.setOnPatternListener(patternListener);
		forgetPwdView.setOnClickListener(this);

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

		// The activity is pushed onto the shared stack here and removed again in onDestroy.
		activity = this;
		ActivityStackManager.getInstance().pushActivity(this);
		String imgUrl = PreferenceUtil.getValue(this, "pref_user", "user_avatar", "");
		ImageLoader.getInstance().displayImage(imgUrl, avatarView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		ActivityStackManager.getInstance().removeActivity(this);
	}

	/**
	 * Back starts the home screen and consumes the event, so this activity is not finished and the
	 * lock stays in place. All other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Hints are refreshed on every start, so counts written while the screen was hidden show up on
	 * return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		updateErrorHint();
	}
}

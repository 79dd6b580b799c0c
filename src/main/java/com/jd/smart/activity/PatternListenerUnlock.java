package com.jd.smart.activity;

import android.view.View;

import com.jd.smart.JDApplication;
import com.jd.smart.view.GesturePwdStore;
import com.jd.smart.view.LockPatternView;

import java.util.List;

/**
 * Checks a pattern drawn on the unlock screen against the user's stored one. A match unlocks
 * (errors reset, lock stays on); a miss counts an error and shakes the hint, and the fifth miss
 * asks the user to log in again. Patterns under four dots are refused without counting.
 */
class PatternListenerUnlock implements LockPatternView.OnPatternListener {
	static final int MAX_ERRORS = 5;
	final GesturesPwdUnlockActivity activity;

	PatternListenerUnlock(GesturesPwdUnlockActivity activity) {
		this.activity = activity;
	}

	public void onPatternStart() {
		activity.lockPatternView.removeCallbacks(activity.delayedClearTask);
	}

	public void onPatternCleared() {
		activity.lockPatternView.removeCallbacks(activity.delayedClearTask);
	}

	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (pattern == null)
			return;
		String stored = GesturePwdStore.getGesturePwd(activity, activity.userName);
		if (pattern.size() >= PatternListenerReset.MIN_CELLS && GesturePwdStore.serializePattern(pattern).equals(stored)) {
			activity.errorCount = 0;
			activity.saveLockState(0, 2);
			JDApplication.firstLaunch = false;
			JDApplication.getInstance().setLockEnabled(false);
			activity.finish();
			return;
		}
		activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		activity.wrongHintView.setVisibility(View.VISIBLE);
		if (pattern.size() < PatternListenerReset.MIN_CELLS) {
			activity.wrongHintView.setText("至少连接" + PatternListenerReset.MIN_CELLS + "个点，请重新输入");
		} else {
			activity.errorCount++;
			activity.saveLockState(activity.errorCount, activity.unlockState);
			if (activity.errorCount >= MAX_ERRORS) {
				activity.wrongHintView.setText("密码错误，还可以再输入0次");
				activity.showLoginDialog();
			} else {
				activity.loginHintView.setVisibility(View.VISIBLE);
				activity.wrongHintView.setText("密码错误，还可以再输入" + (MAX_ERRORS - activity.errorCount) + "次");
			}
		}
		activity.wrongHintView.startAnimation(activity.shakeAnimation);
		activity.lockPatternView.postDelayed(activity.delayedClearTask, 1000);
	}
}

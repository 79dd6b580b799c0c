package com.jd.smart.activity;

import android.widget.Toast;

import com.jd.smart.view.GesturePwdStore;
import com.jd.smart.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the gesture set screen: the first pattern (at least four dots) is kept and shown in the
 * preview, the second must repeat it, and then the pattern is saved. A short first pattern or a
 * second one that differs is refused and drawn in the wrong style.
 */
class PatternListenerReset implements LockPatternView.OnPatternListener {
	static final int MIN_CELLS = 4;
	final GesturesPwdResetActivity activity;

	PatternListenerReset(GesturesPwdResetActivity activity) {
		this.activity = activity;
	}

	public void onPatternStart() {
		activity.lockPatternView.removeCallbacks(activity.clearPatternTask);
	}

	public void onPatternCleared() {
		activity.lockPatternView.removeCallbacks(activity.clearPatternTask);
	}

	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (pattern == null)
			return;
		if (activity.uiStage == GesturesPwdResetActivity.Stage.NeedToConfirm
				|| activity.uiStage == GesturesPwdResetActivity.Stage.ConfirmWrong) {
			if (activity.chosenPattern == null)
				throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
			if (GesturePwdStore.serializePattern(activity.chosenPattern).equals(GesturePwdStore.serializePattern(pattern))) {
				activity.saveLockAndFinish(activity);
			} else {
				activity.updatePreviewDots(GesturesPwdResetActivity.Stage.ConfirmWrong);
				activity.updateStage(GesturesPwdResetActivity.Stage.ConfirmWrong);
			}
		} else if (pattern.size() < MIN_CELLS) {
			Toast.makeText(activity, "至少连接" + MIN_CELLS + "个点，请重新绘制", Toast.LENGTH_SHORT).show();
			activity.updateStage(GesturesPwdResetActivity.Stage.ChoiceTooShort);
		} else {
			activity.chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
			activity.updatePreviewDots(GesturesPwdResetActivity.Stage.NeedToConfirm);
			activity.updateStage(GesturesPwdResetActivity.Stage.NeedToConfirm);
		}
	}
}

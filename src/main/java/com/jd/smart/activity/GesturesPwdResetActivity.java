/*
 * Lets the user draw a new gesture pattern and stores it for the current user. The pattern
 * listener and the delayed clear task are both built with this activity. The package-private
 * members uiStage, chosenPattern, updateStage, updatePreviewDots and saveLockAndFinish are what
 * those helpers can reach. The stage and the chosen pattern survive recreation through
 * onSaveInstanceState and are restored in onCreate. On destroy, the per-user lock_state is set to
 * 2 if a stored pattern exists and to 1 otherwise, and lock_error is reset to 0 in both cases.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.GesturePwdStore;
import com.jd.smart.view.LockPatternView;

import java.util.List;

public class GesturesPwdResetActivity extends JDBaseActivity implements View.OnClickListener {

	/**
	 * Loaded in onCreate from the "pref_user" preferences with an empty-string default. It keys
	 * both the stored pattern and every lock_error and lock_state write.
	 */
	private String userName;

	LockPatternView lockPatternView;
	private TextView headerText;
	/**
	 * A 3x3 grid indexed [row][column], matching LockPatternView.Cell. initPreviewViews fills it,
	 * and it must be filled before updatePreviewDots runs.
	 */
	private View[][] previewViews;
	/**
	 * Saved as its ordinal and restored through Stage.values(), so reordering the enum constants
	 * changes what a saved ordinal means.
	 */
	Stage uiStage = Stage.Introduction;
	/**
	 * Stays null until a pattern is chosen; only a non-null pattern is serialized into the saved
	 * state.
	 */
	List<LockPatternView.Cell> chosenPattern;

	/**
	 * Posted by scheduleClearPattern 300 ms after each stage change.
	 */
	Runnable clearPatternTask = new ClearPatternTask(GesturesPwdResetActivity.this);

	private LockPatternView.OnPatternListener patternListener = new PatternListenerReset(GesturesPwdResetActivity.this);


	/**
	 * Paints the preview dot of each cell in chosenPattern, using the wrong drawable only for
	 * ConfirmWrong. It does nothing when no pattern is set. It stops at the first cell whose
	 * preview view is null, leaving later cells unchanged, and it never resets dots that are not
	 * in the pattern.
	 */
	void updatePreviewDots(Stage stage) {
		if (chosenPattern != null) {
			for (LockPatternView.Cell dot : chosenPattern) {
				View cellView = previewViews[dot.getRow()][dot.getColumn()];
				if (cellView != null) {
					if (stage != Stage.ConfirmWrong) {
						cellView.setBackgroundResource(R.drawable.gesture_pattern_dot_sel);
					} else {
						cellView.setBackgroundResource(R.drawable.gesture_pattern_dot_wrong);
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Needs initViews to have run, since it uses headerText and lockPatternView. Input is enabled
	 * whenever the stage's headerVisible flag is true, which holds for all four stages.
	 * ChoiceTooShort and ConfirmWrong draw the pattern in Wrong mode; every other stage uses
	 * Correct.
	 */
	void updateStage(Stage stage) {
		uiStage = stage;

		headerText.setText(stage.headerResId);
		if (stage == Stage.ConfirmWrong) {
			headerText.setTextColor(0xff666666);
		} else {
			headerText.setTextColor(0xff666666);
		}

		if (stage.headerVisible) {
			lockPatternView.enableInput();
		} else {
			lockPatternView.disableInput();
		}


		if (stage == Stage.ChoiceTooShort || stage == Stage.ConfirmWrong) {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		} else {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		}

		// Every stage change re-arms the clear, so only the latest change's clear actually fires.
		scheduleClearPattern();
	}

	private void initViews() {
		ImageView ivLeft = (ImageView) this.findViewById(R.id.iv_left);
		ivLeft.setOnClickListener(this);

		((TextView) this.findViewById(R.id.tv_title))
				.setText(this.getString(R.string.gestures_pwd_set));

		headerText = (TextView) findViewById(R.id.tv_header_text);
		lockPatternView = (LockPatternView) this.findViewById(R.id.lock_pattern_view);
		lockPatternView.setTactileFeedbackEnabled(true);
		lockPatternView.setOnPatternListener(patternListener);

	}

	/**
	 * Uses the same lock_state value, 2, that onDestroy writes when a pattern exists. The error
	 * count is reset so a later unlock starts with no failures.
	 */
	void saveLockAndFinish(Context context) {
		GesturePwdStore.savePattern(context, userName, chosenPattern);
		PreferenceUtil.putValue(context, userName, "lock_error", 0);
		PreferenceUtil.putValue(context, userName, "lock_state", 2);
		activity.finish();
	}

	/**
	 * The preview ids are laid out row-major: preview_n goes to [n / 3][n % 3]. For example,
	 * preview_5 lands at [1][2].
	 */
	private void initPreviewViews() {
		previewViews = new View[3][3];

		previewViews[0][0] = findViewById(R.id.gesture_pattern_preview_0);
		previewViews[0][1] = findViewById(R.id.gesture_pattern_preview_1);
		previewViews[0][2] = findViewById(R.id.gesture_pattern_preview_2);

		previewViews[1][0] = findViewById(R.id.gesture_pattern_preview_3);
		previewViews[1][1] = findViewById(R.id.gesture_pattern_preview_4);
		previewViews[1][2] = findViewById(R.id.gesture_pattern_preview_5);

		previewViews[2][0] = findViewById(R.id.gesture_pattern_preview_6);
		previewViews[2][1] = findViewById(R.id.gesture_pattern_preview_7);
		previewViews[2][2] = findViewById(R.id.gesture_pattern_preview_8);
	}

	private void scheduleClearPattern() {
		// Removing the pending task before posting keeps at most one clear queued on the view.
		lockPatternView.removeCallbacks(clearPatternTask);
		lockPatternView.postDelayed(clearPatternTask, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				this.finishWithAnimation();
				break;
		}
	}

	/**
	 * initViews must run before updateStage, because updateStage touches the header and pattern
	 * views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gestures_pwd_reset);
		initViews();
		initPreviewViews();

		userName = PreferenceUtil.getValue(activity, "pref_user", "user_name", "");

		// The launching intent must carry a "key" string extra. The value "create" wipes any
		// stored pattern for this user before drawing starts.
		if (getIntent().getStringExtra("key").equals("create")) {
			GesturePwdStore.clearPattern(activity, userName);
		}

		if (savedInstanceState == null) {
			updateStage(Stage.Introduction);
		} else {
			String patternString = savedInstanceState.getString("chosenPattern");
			if (patternString != null) {
				chosenPattern = GesturePwdStore.parsePattern(patternString);
			}

			// Restores the stage by ordinal, which re-applies the header text, display mode and
			// scheduled clear.
			updateStage(Stage.values()[savedInstanceState.getInt("uiStage")]);
		}

	}

	/**
	 * If the screen is left without saving and no pattern is stored, lock_state ends at 1.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (GesturePwdStore.hasPattern(activity, userName)) {
			PreferenceUtil.putValue(activity, userName, "lock_error", 0);
			PreferenceUtil.putValue(activity, userName, "lock_state", 2);
		} else {
			PreferenceUtil.putValue(activity, userName, "lock_error", 0);
			PreferenceUtil.putValue(activity, userName, "lock_state", 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("uiStage", uiStage.ordinal());
		if (chosenPattern != null) {
			outState.putString("chosenPattern", GesturePwdStore.serializePattern(chosenPattern));
		}
	}

	/**
	 * Each stage carries the header string shown by updateStage and the flag that enables input.
	 * ChoiceTooShort shares Introduction's header and differs only by the Wrong display mode.
	 */
	enum Stage {

		Introduction(R.string.lock_pattern_header_default, true),

		ChoiceTooShort(R.string.lock_pattern_header_default, true),

		NeedToConfirm(R.string.lock_pattern_header_confirm, true),

		ConfirmWrong(R.string.lock_pattern_header_wrong, true);

		Stage(int headerMessage,
		      boolean headerVisible) {
			this.headerResId = headerMessage;
			this.headerVisible = headerVisible;
		}

		final int headerResId;
		final boolean headerVisible;
	}
}

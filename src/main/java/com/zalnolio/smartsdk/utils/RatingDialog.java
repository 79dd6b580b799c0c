/*
 * Wraps a non-cancelable AlertDialog holding a rating bar and a score label, both looked up by
 * resource name at runtime. show schedules a dismiss message 10 seconds out on DismissHandler, so
 * a dialog left unanswered closes itself after reporting a zero rating; OkClickListener reports
 * the chosen rating instead. dismiss and cancel remove that pending message and then release every
 * reference the object holds.
 */
package com.zalnolio.smartsdk.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialog {

	private Dialog dialog;
	Context context;
	/**
	 * External listener, called only from the OK and timeout paths; the bar's own listener is
	 * RatingChangeListener.
	 */
	RatingBar.OnRatingBarChangeListener ratingChangeListener;
	private Logger logger = Logger.getInstance();
	private static final int MSG_DISMISS_DIALOG = 0;
	RatingBar ratingBar;
	private TextView scoreLabel;
	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper, so
	 * RatingDialog must be created on a thread that has one, such as the main thread.
	 */
	private Handler handler = new DismissHandler(this);
	public RatingDialog(Context context) {
		SdkLog.debugWithTag("RatingDialog","RatingDialog init");
		this.context = context;
		initView(context);
	}

	/**
	 * The AlertDialog.Builder constructor that takes a theme needs API 11.
	 */
	@TargetApi(11)
	private void initView(Context context) {
		View ratingLayout = View.inflate(context, CChelperToolUtil
				.getResourceIdByType(this.context, "cc_ratingbar_dialog",
						"layout"), null);
		// If the layout can't be inflated, the bar and label stay null and setScore then does
		// nothing.
		if(ratingLayout!=null){
			ratingBar = (RatingBar) ratingLayout.findViewById(CChelperToolUtil
					.getResourceIdByType(context, "cc_ratingBar", "id"));//固定ID,请勿修改
			ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
			scoreLabel = (TextView) ratingLayout.findViewById(CChelperToolUtil
					.getResourceIdByType(context, "cc_score_label", "id"));//固定ID,请勿修改
		}
		dialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(
						CChelperToolUtil.getResourceIdByType(this.context,
								"cc_satisfaction_for_service", "string"))
				.setView(ratingLayout)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new OkClickListener(this))
				.create();

		dialog.setOnDismissListener(new DismissListener(this));
	}
	public void release() {
		SdkLog.debugWithTag("RatingDialog","RatingDialog release");
		ratingBar = null;
		dialog = null;
		scoreLabel = null;
		ratingChangeListener = null;
		this.context = null;
	}

	public void setRatingChangeListener(
			RatingBar.OnRatingBarChangeListener ratingChangeListener) {
		if(this.ratingChangeListener!=ratingChangeListener){
			this.ratingChangeListener = ratingChangeListener;
		}
		SdkLog.debugWithTag("RatingDialog","RatingDialog set change listener");
	}

	public void setScore(String score) {
		SdkLog.debugWithTag("RatingDialog","RatingDialog set score");
		if (this.scoreLabel != null) {
			this.scoreLabel.setText(score);
		}
	}

	public boolean isShowing() {
		SdkLog.debugWithTag("RatingDialog","RatingDialog is showing");
		return dialog == null ? false : dialog.isShowing();
	}

	public void cancel() {
		SdkLog.debugWithTag("RatingDialog","RatingDialog cancel");
		handler.removeMessages(MSG_DISMISS_DIALOG);
		if (dialog != null) {
			dialog.cancel();
		}
		release();
	}

	public void dismiss() {
		SdkLog.debugWithTag("RatingDialog","RatingDialog dismiss");
		handler.removeMessages(MSG_DISMISS_DIALOG);
		if (dialog != null) {
			dialog.dismiss();
		}
		release();
	}

	/**
	 * Dismisses any showing instance first and replaces any pending timeout, so repeated calls
	 * restart the 10-second countdown rather than stacking messages.
	 */
	public void show() {
		SdkLog.debugWithTag("RatingDialog","RatingDialog show");
		if(dialog != null){
			dialog.dismiss();
		}
		handler.removeMessages(MSG_DISMISS_DIALOG);
		handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG,
				10 * 1000);
		if (this.dialog != null) {
			dialog.show();
		}
	}
}

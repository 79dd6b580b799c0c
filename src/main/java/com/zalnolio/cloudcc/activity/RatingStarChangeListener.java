/*
 * Turns a rating change into a score: the float rating is rounded, reported through onScores, and
 * then the rating dialog is dismissed and the activity finished. fromUser is not checked.
 */
package com.zalnolio.cloudcc.activity;

import android.widget.RatingBar;

import com.zalnolio.smartsdk.utils.SdkLog;

class RatingStarChangeListener implements RatingBar.OnRatingBarChangeListener {
	final DialogActivity activity;

	RatingStarChangeListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		SdkLog.debugWithTag("dongxt", "rating is " + rating);
		// Math.round rounds half up, so 3.5 stars gives 4 and 2.4 gives 2.
		int score = Math.round(rating);
		if (activity.statusListener != null)
			activity.statusListener.onScores(score, activity.type);
		SdkLog.debugWithTag("dongxt",
				"activity showSatisfactionDialog changed");
		activity.mRatingDialog.dismiss();
		activity.finish();
	}
}

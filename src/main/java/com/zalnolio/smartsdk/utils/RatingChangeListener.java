/*
 * Updates the score label whenever the bar's rating changes, independently of the external
 * listener.
 */
package com.zalnolio.smartsdk.utils;

import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

	RatingChangeListener(RatingDialog dialog) {
		this.dialog = dialog;
	}

	private RatingDialog dialog;

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		SdkLog.debug("rating is " + rating);
		SdkLog.debugWithTag("RatingDialog","RatingDialog rating changed");
		// Math.round rounds half up, e.g. 3.5 becomes 4 and 2.4 becomes 2; the count both selects
		// the plural form and fills its format argument.
		int times = Math.round(rating);
		if(this.dialog.context!=null){
			String resultValue = this.dialog.context.getResources().getQuantityString(CChelperToolUtil
					.getResourceIdByType(this.dialog.context, "cc_rating_scores", "plurals"),times,times);
			this.dialog.setScore(resultValue);
		}
	}
}

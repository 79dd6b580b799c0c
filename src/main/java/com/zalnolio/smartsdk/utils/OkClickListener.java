/*
 * Handles the OK button by passing the bar's current rating, with fromUser true, to the external
 * listener if one is set; the code here does not dismiss anything itself.
 */
package com.zalnolio.smartsdk.utils;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

	OkClickListener(RatingDialog dialog) {
		this.dialog = dialog;
	}

	private RatingDialog dialog;

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		SdkLog.debugWithTag("RatingDialog","RatingDialog ok");
		if (this.dialog.ratingChangeListener != null) {
			dialog.ratingChangeListener.onRatingChanged(dialog.ratingBar,
					dialog.ratingBar.getRating(), true);
		}
	}
}

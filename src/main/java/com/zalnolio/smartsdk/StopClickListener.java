/*
 * Stop button handler for the overlay; it only opens the exit dialog rather than stopping at once.
 */
package com.zalnolio.smartsdk;

import android.view.View;

class StopClickListener implements View.OnClickListener {
	final CCHelperController controller;

	StopClickListener(CCHelperController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		controller.showExitDialog();
	}
}

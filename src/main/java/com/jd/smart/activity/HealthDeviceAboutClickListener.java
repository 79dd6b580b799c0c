/*
 * Forwards any click to the about screen's onBackPressed, so the view behaves like the system back
 * key.
 */
package com.jd.smart.activity;

import android.view.View;

class HealthDeviceAboutClickListener implements View.OnClickListener {
	final HealthDeviceAbout about;

	HealthDeviceAboutClickListener(HealthDeviceAbout about) {
		this.about = about;
	}

	@Override
	public void onClick(View v) {
		about.onBackPressed();
	}
	
}

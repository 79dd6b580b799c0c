package com.jd.smart.activity;

import android.content.Intent;
import android.view.View;

import com.jd.smart.model.AppSplashImageModel;

/**
 * A tap on the splash picture stops the countdown and opens the picture's page in the shop web
 * page; leaving that page goes on to the next screen (jump_source "loading").
 */
class SplashClickListener implements View.OnClickListener {
	final LoadingActivity activity;
	final AppSplashImageModel model;

	SplashClickListener(LoadingActivity activity, AppSplashImageModel model) {
		this.activity = activity;
		this.model = model;
	}

	@Override
	public void onClick(View v) {
		activity.handler.removeCallbacks(activity.skipRunnable);
		Intent intent = new Intent(activity, SmartShopActivity.class);
		intent.putExtra("url", model.getLink_url());
		intent.putExtra("jump_source", "loading");
		activity.startPage(intent);
		activity.finish();
	}
}

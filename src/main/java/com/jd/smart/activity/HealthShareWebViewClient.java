/*
 * Ends the share screen's loading state when a page finishes. One second later it posts
 * ShareLayoutRunnable on the activity's handler to open the share dialog. Links load in the same
 * view.
 */
package com.jd.smart.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.smart.JDBaseFragmentActivty;

class HealthShareWebViewClient extends WebViewClient {
	final HealthShareActivity activity;

	HealthShareWebViewClient(HealthShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		JDBaseFragmentActivty.hideLoading(activity.activity);
		this.activity.handler.postDelayed(new ShareLayoutRunnable(this), 1000);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
	
}

/*
 * Watches page loads in the more-info web view. When a page finishes, it shows the footer that the
 * response handler hid at request start. Every link is loaded inside the same view instead of
 * being handed to another app.
 */
package com.jd.smart.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.smart.log.JdLog;

class HealthMoreInfoWebViewClient extends WebViewClient {
	final HealthMoreInfoActivity activity;

	HealthMoreInfoWebViewClient(HealthMoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		JdLog.logDefault("HealthMoreInfoActivity --> onPageFinished");
		activity.footLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		JdLog.logDefault("HealthMoreInfoActivity --> onPageStarted");
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
	
}

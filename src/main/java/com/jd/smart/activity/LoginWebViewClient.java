package com.jd.smart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.smart.log.JdLog;

/**
 * Drives the login web page and catches its success redirect.
 */
class LoginWebViewClient extends WebViewClient {
	final LoginWebActivity loginWebActivity;

	LoginWebViewClient(LoginWebActivity activity) {
		super();
		loginWebActivity = activity;
	}

	public void onPageFinished(WebView arg0, String arg1) {
		super.onPageFinished(arg0, arg1);
		loginWebActivity.progressBar.setVisibility(View.GONE);
		loginWebActivity.titleView.setText(arg0.getTitle());
	}

	public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
		super.onPageStarted(arg0, arg1, arg2);
		loginWebActivity.progressBar.setVisibility(View.VISIBLE);
	}

	public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
		JdLog.logAndPersist(loginWebActivity.pageName, "shouldOverrideUrlLoading url = "
				+ (arg1 != null && arg1.contains("http://jdsmartloginsuccess/") ? "http://jdsmartloginsuccess/" : arg1));
		JdLog.logAndPersist(loginWebActivity.pageName, "userAgent = " + arg0.getSettings().getUserAgentString());

		if (!TextUtils.isEmpty(arg1)) {
			// The success URL returns "safe_token" as extra "token" with result code 113, then
			// closes.
			if (arg1.contains("http://jdsmartloginsuccess/")) {
				String str = Uri.parse(arg1).getQueryParameter("safe_token");
				JdLog.logAndPersist(loginWebActivity.pageName, "shouldOverrideUrlLoading safe_token present = " + !TextUtils.isEmpty(str));
				Intent localIntent = new Intent();
				localIntent.putExtra("token", str);
				loginWebActivity.setResult(113, localIntent);
				loginWebActivity.finish();
			} else {
				// Rewrites "show_title=1" so the page hides its own title; the native title bar
				// shows it.
				if (arg1.contains("show_title=1")) {
					arg1 = arg1.replace("show_title=1", "show_title=0");
					JdLog.logAndPersist(loginWebActivity.pageName, "shouldOverrideUrlLoading url = " + arg1);
				}
				loginWebActivity.webView.loadUrl(arg1);
			}
		}

		// Always claims the URL, so every navigation loads through this view; empty URLs load
		// nothing.
		return true;
	}
}

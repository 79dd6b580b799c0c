/*
 * Drives the login page in LoginWebActivity: the progress bar shows while a page loads and is
 * hidden when loading ends. The view's title is then copied to the title view. Every navigation is
 * intercepted. A link containing the success marker ends the activity with result code 113 and the
 * safe_token query value. Other links load in the same WebView.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.smart.log.JdLog;

class LoginWebViewClient extends WebViewClient {
	final LoginWebActivity loginWebActivity;

	LoginWebViewClient(LoginWebActivity activity) {
		super();
		loginWebActivity = activity;
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		loginWebActivity.progressBar.setVisibility(View.GONE);
		loginWebActivity.titleView.setText(view.getTitle());
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		loginWebActivity.progressBar.setVisibility(View.VISIBLE);
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// When the link is the success marker, only the marker is logged, so its query with the
		// token stays out of the log.
		JdLog.logAndPersist(loginWebActivity.pageName, "shouldOverrideUrlLoading url = "
				+ (url != null && url.contains("http://jdsmartloginsuccess/") ? "http://jdsmartloginsuccess/" : url));
		JdLog.logAndPersist(loginWebActivity.pageName, "userAgent = " + view.getSettings().getUserAgentString());

		if (!TextUtils.isEmpty(url)) {
			if (url.contains("http://jdsmartloginsuccess/")) {
				String str = Uri.parse(url).getQueryParameter("safe_token");
				JdLog.logAndPersist(loginWebActivity.pageName, "shouldOverrideUrlLoading safe_token present = " + !TextUtils.isEmpty(str));
				Intent localIntent = new Intent();
				localIntent.putExtra("token", str);
				loginWebActivity.setResult(113, localIntent);
				loginWebActivity.finish();
			} else {
				if (url.contains("show_title=1")) {
					// Every show_title=1 becomes show_title=0; for example, ...?a=1&show_title=1
					// loads as ...?a=1&show_title=0.
					url = url.replace("show_title=1", "show_title=0");
					JdLog.logAndPersist(loginWebActivity.pageName, "shouldOverrideUrlLoading url = " + url);
				}
				loginWebActivity.webView.loadUrl(url);
			}
		}

		// Returning true for every link, including empty ones, means the WebView never follows a
		// link by itself. An empty link is simply dropped.
		return true;
	}
}

/*
 * Mirrors the login web page's load progress into LoginWebActivity's progress bar and its reported
 * title into the title view, calling super first in each case.
 */
package com.jd.smart.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class LoginWebChromeClient extends WebChromeClient {
    final LoginWebActivity loginWebActivity;

    LoginWebChromeClient(LoginWebActivity activity) {
        super();
		loginWebActivity = activity;
	}

	
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		loginWebActivity.progressBar.setProgress(newProgress);
	}

	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		loginWebActivity.titleView.setText(title);
	}
}

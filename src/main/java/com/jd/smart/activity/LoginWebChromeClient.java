package com.jd.smart.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Mirrors page progress and title into the activity's own bar and title view.
 */
class LoginWebChromeClient extends WebChromeClient {
    final LoginWebActivity loginWebActivity;

    LoginWebChromeClient(LoginWebActivity activity) {
        super();
		loginWebActivity = activity;
	}

	
	public void onProgressChanged(WebView arg0, int arg1) {
		super.onProgressChanged(arg0, arg1);
		loginWebActivity.progressBar.setProgress(arg1);
	}

	public void onReceivedTitle(WebView arg0, String arg1) {
		super.onReceivedTitle(arg0, arg1);
		loginWebActivity.titleView.setText(arg1);
	}
}

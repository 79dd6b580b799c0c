package com.jd.smart.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.log.JdLog;

/**
 * The sign-in service's page that binds a WeChat login to an account. When the page is done it
 * goes to the success callback (succcb=jdSmartLoginSuccess) with the login token; this page then
 * returns the token with result 112 and closes.
 */
public class WXLoginBindActivity extends JDBaseActivity implements View.OnClickListener {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_login_bind);
		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("绑定账号");
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new BindWebViewClient(this));
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url))
			webView.loadUrl(url);
	}

	/**
	 * true when url is the success callback; the token it carries is returned to the login page.
	 */
	public boolean handleUrl(String url) {
		if (url == null || !url.toLowerCase().contains("jdsmartloginsuccess"))
			return false;
		Uri uri = Uri.parse(url);
		String token = uri.getQueryParameter("safe_token");
		if (TextUtils.isEmpty(token))
			token = uri.getQueryParameter("token");
		JdLog.logAndPersist(pageName, "bind success, token present = " + !TextUtils.isEmpty(token));
		Intent intent = new Intent();
		intent.putExtra("token", token);
		setResult(112, intent);
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left)
			finish();
	}

	static class BindWebViewClient extends WebViewClient {
		final WXLoginBindActivity activity;

		BindWebViewClient(WXLoginBindActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return activity.handleUrl(url);
		}
	}
}

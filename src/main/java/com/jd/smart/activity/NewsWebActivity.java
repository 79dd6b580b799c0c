/*
 * Shows web content in a WebView under a title bar whose text follows the loaded page. onCreate
 * sets up the views and posts a config-items request, which NewsResponseHandler answers. Followed
 * links stay inside the WebView. The back key, and the title's back button, walk the page history
 * before closing the screen.
 */
package com.jd.smart.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.LoadingView;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;

public class NewsWebActivity extends JDBaseActivity implements OnClickListener {
	LoadingView loadingView;

	WebView webView;

	private TextView titleView;

	private void initViews() {
		findViewById(R.id.iv_left).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);

		loadingView = (LoadingView) findViewById(R.id.loadingview);
		loadingView.setDrawableResId(R.drawable.loading);
		webView = (WebView) findViewById(R.id.webview);
		// setDisplayZoomControls exists only from API 11, hence the guard; any failure is logged
		// rather than thrown.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				webView.getSettings().setDisplayZoomControls(false);
			} catch (Throwable e) {
				JdLog.logThrowable(e);
			}
		}
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		StringBuffer sb = new StringBuffer();
		// Replaces the whole default user agent with five semicolon-separated fields: a fixed
		// "homehub", then "android", the device id, the OS release and the app's version name.
		sb.append("homehub").append(";").append("android").append(";")
				.append(DeviceUtils.getDeviceId()).append(";")
				.append(Build.VERSION.RELEASE).append(";")
				.append(DeviceUtils.getVersionName());
		webView.getSettings().setUserAgentString(sb.toString());
		webView.setWebViewClient(new WebPageClient());
	}

	private class WebPageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in this same WebView and returns true, so the link is not
			// passed on to another app.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// A certificate error cancels that load instead of proceeding with it.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loadingView.setVisibility(View.GONE);
			titleView.setText(view.getTitle());
		}
	}

	final void markRead() {
		String user = PreferenceUtil.getValue(JDApplication.getInstance(),
				"pref_user", "pin", "");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("Pin", user);

		// Sends the stored pin under "Pin"; when no pin is stored, the empty default is sent as it
		// is.
		HttpUtils.post("https://gw.homehub.example/c/service/setRead", HttpUtils.buildEntity(param),
				new NewsNoopResponseHandler(this));
	}

	private void requestConfigItems() {
		HttpUtils.post("https://gw.homehub.example/c/service/getConfigItems", (StringEntity) null, new NewsResponseHandler(
				this));
	}

	final void showLoadFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setCancelable(false) means neither back nor an outside touch dismisses the dialog; its
		// single button runs ExitDialogClickListener.
		builder.setTitle("提示").setMessage("加载失败，请稍后再试！")
				.setPositiveButton("确定", new ExitDialogClickListener(this))
				.setCancelable(false).create().show();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsweb);
		initViews();
		requestConfigItems();
	}

	@Override
	protected void onDestroy() {
		// Stops the loading animation before the activity is torn down.
		loadingView.stopAnimation();
		super.onDestroy();
	}
}

package com.jd.smart.dynamiclayout.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.utils.FileUtils2;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ViewConstructor", "SetJavaScriptEnabled", "JavascriptInterface" })
public class ViewGroupHtmlView extends ViewGroupExtend {

	@SuppressWarnings("unused")
	private class HtmlViewClient extends WebViewClient {
		/**
		 * Returns an empty string when the asset cannot be read, so the injected script simply
		 * lacks that part.
		 */
		public String loadAsset(String fileName) {
			String data = "";
			try {
				InputStream inputStream = context.getAssets().open(fileName);
				data = FileUtils2.readStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String fileName = "jquery203min_18251585961220173.js";
			String jquery = loadAsset(fileName);

			fileName = "jquerymobilecustommin_18251588288206103.js";
			String jqueryMobile = loadAsset(fileName);

			// The width and height are converted from px to dip, and the initial value is escaped
			// because it sits inside single quotes, for example ParseControl(100,50,'on').
			String js = "javascript:" + jquery + " " + jqueryMobile + " " + "ParseControl("
				+ ScreenUtils.pxToDip(context,layoutParams.width) + ","
				+ ScreenUtils.pxToDip(context,layoutParams.height)
				+ (TextUtils.isEmpty(initialValue) ? "" : ",'" + escapeJs(initialValue) + "'") + ")";

			webView.loadUrl(js);

			JdLog.logDefault("params--->" + layoutParams.width + "  "
					+ layoutParams.height);

			// Pushes the stored value after ParseControl, so a value that arrived before the page
			// loaded is applied to it.
			setCurrentValue(currentValue);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				if (url.startsWith("jdcontrol://stream")) {
					String value = url.split("\\?")[1];
					value = value.substring(value.indexOf("=") + 1);
					reportValue(value);
					return true;
				} else if (url.startsWith("tel:")) {
					// Strips the "tel:" prefix and rebuilds the URI for an ACTION_VIEW intent.
					String number = url.substring(4);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
					context.startActivity(intent);
					return true;
				} else if (url.startsWith("tel://")) {
					String number = url.substring(6);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
					context.startActivity(intent);
					return true;
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	JSONObject config;
	WebView webView;
	String html;
	String url;
	String initialValue;
	// Starts as the configured pCurValue, or "0" without one, until a stream or the page supplies
	// a value.
	String currentValue = "0";
	// The size comes from the model; it is also used in onPageFinished to build the ParseControl
	// arguments.
	FrameLayout.LayoutParams layoutParams;
	JsBridge bridge;
	Handler handler = new Handler();

	public ViewGroupHtmlView(Context context) {
		super(context);
	}

	@Override
	public void applyStream(Stream stream) {
		super.applyStream(stream);
		if (stream == null) {
			return;
		}

		setCurrentValue(stream.getCurrent_value());
		updateStreamValue(currentValue, true);
	}

	@Override
	public void applyProperties(HashMap<String, Object> attrs)
			throws JSONException {
		super.applyProperties(attrs);
		layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = (int) Control.toFloat(controlModel.getWidth());
		layoutParams.height = (int) Control.toFloat(controlModel.getHeight());

		try {
			config = new JSONObject(controlModel.textSize);
			url = config.optString("pUrl");
			html = config.optString("pHtml");
			initialValue = config.optString("pCurValue");
			// A non-empty pCurValue replaces the "0" default before the page loads.
			if (!TextUtils.isEmpty(initialValue)) {
				currentValue = initialValue;
			}
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}

		webView = new WebView(context);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		}

		webView.setScrollbarFadingEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new HtmlViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		bridge = new JsBridge(context);
		webView.addJavascriptInterface(bridge, "Android");
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		webView.setOnTouchListener(new HtmlTouchListener(this));

		// Inline HTML takes priority over the URL. The timestamp makes each load's URL distinct,
		// so a cached copy is not reused.
		if (!TextUtils.isEmpty(html)) {
			String data = new String(Base64.decode(html, Base64.DEFAULT));
			webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		} else if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url + "?st=" + System.currentTimeMillis());
		}

		addView(webView);
	}

	public void reportValue(String value) {
		sendValue(device.getFeed_id(),
				controlModel.streamId, value);
	}

	@Override
	public String getCurrentValue() {
		// Asks the page to run GetCurrentValue, then blocks the calling thread for two seconds
		// before returning whatever currentValue holds.
		webView.loadUrl("javascript:GetCurrentValue()");

		try {
			Thread.sleep(2 * 1000);
		} catch (InterruptedException e) {
			JdLog.logThrowable(e);
		}

		return currentValue;
	}

	@Override
	public void setCurrentValue(String value) {
		super.setCurrentValue(value);
		// The value is stored before the script runs, so onPageFinished can send it again if the
		// page was not ready yet.
		currentValue = value;

		String js = "javascript:RefreshControl('" + escapeJs(currentValue) + "')";
		webView.loadUrl(js);
	}

	// 转义后才能放入 JS 单引号字符串
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped; the reverse order would double the
		// backslash added to each quote. For example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	// Registered with the page under the name "Android".
	public class JsBridge {
		Context context;

		JsBridge(Context ctx) {
			this.context = ctx;
		}
	}
}

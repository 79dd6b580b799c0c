/*
 * Shows a help page for the Wi-Fi setup step inside a WebView, loading the URL passed to
 * newInstance. onViewCreated first configures the WebView (zoom off, JavaScript and DOM storage
 * on, no cache, a custom user agent) and then loads the URL. HelpWebViewClient keeps navigation
 * inside the view and shows the loading view while each page loads.
 */
package com.jd.smart.fragment.addDevice;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.smart.R;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.view.LoadingView;

/*
    配网=>WIFI帮助引导
 */
public class BindHelpFragment extends BindStepFragment {

    private WebView webView;
    private LoadingView loadingView;

    public static BindHelpFragment newInstance(String url) {
        BindHelpFragment fragment = new BindHelpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_wificonfig_web_layout, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        loadingView = (LoadingView) findContentView(R.id.loadingview);
        loadingView.setDrawableResId(R.drawable.loading);

        webView = (WebView) findContentView(R.id.webView);

        // setDisplayZoomControls exists only from API 11. Any throwable it raises is logged, so
        // the rest of the setup still runs.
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
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The user agent joins a fixed prefix, the device id, the OS release and the app version
        // with semicolons.
        StringBuffer buffer = new StringBuffer();
        buffer.append("jdapp;").append("jdsmart;android;")
                .append(DeviceUtils.getDeviceId()).append(";")
                .append(Build.VERSION.RELEASE).append(";").append(DeviceUtils.getVersionName());
        webView.getSettings().setUserAgentString(buffer.toString());

        // The client is set before loadUrl, so the first page's start and finish callbacks already
        // drive the loading view.
        webView.setWebViewClient(new HelpWebViewClient());
        String url = getArguments().getString("url");
        webView.loadUrl(url);
    }

    private class HelpWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load instead of proceeding, so such a page is
            // never shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            JdLog.logAndPersist("BindHelpFragment", "error = " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself rather than handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingView.setVisibility(View.GONE);
        }
    }
}

/*
 * WebView client for the article detail page. When a page finishes loading, it turns network image
 * loading back on for the activity's content view. It also loads every clicked link inside the
 * same WebView.
 */
package com.jd.smart.activity.health_program;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class DetailWebViewClient extends WebViewClient {

    final HealthProgramDetailActivity activity;

    DetailWebViewClient(HealthProgramDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.contentView.getSettings().setBlockNetworkImage(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        webView.loadUrl(s);
        return true;
    }
}

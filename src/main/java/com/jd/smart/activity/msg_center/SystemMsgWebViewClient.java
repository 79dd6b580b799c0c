/*
 * WebView client for SystemMsgUrlActivity that loads each link inside the same WebView and returns
 * true, so the link is not handed to another app.
 */
package com.jd.smart.activity.msg_center;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SystemMsgWebViewClient extends WebViewClient {
    final SystemMsgUrlActivity activity;

    SystemMsgWebViewClient( SystemMsgUrlActivity systemMsgUrlActivity ) {
        this.activity = systemMsgUrlActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading( WebView webView, String str ) {
        webView.loadUrl( str );
        return true;
    }
}

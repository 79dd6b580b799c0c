/*
 * Loads the stored URL into the bridge's WebView when run.
 */
package com.jd.smart.dynamiclayout.view.html;

/**
 * 加载URL到webview
 */
class LoadUrlRunnable implements Runnable {
    /**
     * bridge
     */
    final WebViewJavascriptBridge bridge;
    /**
     * url
     */
    final String url;

    LoadUrlRunnable(WebViewJavascriptBridge bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public void run() {
        bridge.mWebView.loadUrl(url);
    }
}

package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 商城页的加载进度和标题。
 */
class ShopChromeClient extends WebChromeClient {
    final SmartShopActivity activity;

    ShopChromeClient(SmartShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!TextUtils.isEmpty(title)) {
            activity.titleView.setText(title);
        }
        super.onReceivedTitle(view, title);
    }
}

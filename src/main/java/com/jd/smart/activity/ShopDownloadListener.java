package com.jd.smart.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.jd.smart.log.JdLog;

/**
 * 页面里的下载交给系统浏览器。
 */
class ShopDownloadListener implements DownloadListener {
    final SmartShopActivity activity;

    ShopDownloadListener(SmartShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            JdLog.logThrowable(e);
        }
    }
}

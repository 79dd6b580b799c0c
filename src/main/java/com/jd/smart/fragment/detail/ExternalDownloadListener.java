/*
 * Hands web downloads to an outside app. A toast is shown first, then an ACTION_VIEW intent for
 * the download URL is started from the owning HtmlDetailFragment.
 */
package com.jd.smart.fragment.detail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.jd.smart.view.CustomerToast;

class ExternalDownloadListener implements DownloadListener {
    final HtmlDetailFragment fragment;

    ExternalDownloadListener(HtmlDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {

        // The toast comes before the intent, so it also appears when no app can take the URL.
        CustomerToast.makeText(fragment.activity, "文件即将开始下载", Toast.LENGTH_SHORT).show();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app can handle the URL, the download is skipped.
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open this URL.
        }
    }
}

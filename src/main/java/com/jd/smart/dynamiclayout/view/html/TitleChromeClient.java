/*
 * Shows the WebView's page title in the activity's title bar, truncated so long titles fit.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TitleChromeClient extends WebChromeClient {
    /**
     * html 5 activity
     */
    final ModelDetailHtml5Activity activity;

    TitleChromeClient(ModelDetailHtml5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // An empty title leaves the current title text unchanged.
        if (!title.isEmpty()) {
            String titile = "";
            // Titles longer than 8 characters keep their first 8 plus "...", e.g. "abcdefghij"
            // becomes "abcdefgh...".
            if (title.length() > 8) {
                titile = title.substring(0, 8) + "...";
            } else {
                titile = title;
            }
            activity.titleText.setText(titile);
        }
    }
}

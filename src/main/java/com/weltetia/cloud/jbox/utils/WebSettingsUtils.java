package com.weltetia.cloud.jbox.utils;

import android.webkit.WebSettings;

/**
 * Settings of the drive's web view.
 */
public class WebSettingsUtils {

    /** Lets the page use the location API (answered by {@link GeoWebChromeClient}). */
    public void setGeolocationEnabled(WebSettings settings) {
        settings.setGeolocationEnabled(true);
    }
}

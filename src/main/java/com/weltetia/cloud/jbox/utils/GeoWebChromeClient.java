package com.weltetia.cloud.jbox.utils;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the drive's web pages that lets a page ask for the phone's location: the
 * permission prompt is answered with a grant (not remembered).
 */
public class GeoWebChromeClient extends WebChromeClient {

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}

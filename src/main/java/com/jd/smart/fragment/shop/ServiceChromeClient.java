/*
 * Copies each page title reported by ServiceFragment's WebView into the host activity's titleView.
 */
package com.jd.smart.fragment.shop;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jd.smart.activity.SmartShop2Activity;

class ServiceChromeClient extends WebChromeClient {
    final ServiceFragment fragment;
    ServiceChromeClient(ServiceFragment servicefragment)
    {
        fragment = servicefragment;
    }
    @Override
    public void onReceivedTitle(WebView webview, String s)
    {
        super.onReceivedTitle(webview, s);
        // A detached fragment has no activity, so the title is dropped. Any host other than
        // SmartShop2Activity would fail the cast.
        if (fragment.getActivity() != null) {
            ((SmartShop2Activity)fragment.getActivity()).titleView.setText(s);
        }
    }
}

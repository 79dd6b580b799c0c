/*
 * Prepares a WebView for app pages and resets it. configure sets a custom user agent, turns off
 * caching and zoom, and turns on JavaScript. clearWebView stops loading and clears cache, history
 * and form data. Both do nothing for a null view.
 */
package com.jd.smart.utils;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jd.smart.log.JdLog;

/**
 * WebView各种配置
 */
public class WebViewConfigurer {
    public static void configure(WebView webview) {
        if (webview != null) {

            StringBuffer suffix = new StringBuffer()
                    .append("jdsmart;android;")
                    .append(DeviceUtils.getVersionName())
                    .append(";")
                    .append(android.os.Build.VERSION.RELEASE)
                    .append(";")
                    .append(DeviceUtils.getDeviceId());
            // Replaces the default user agent completely with jdsmart;android;, the app version
            // name, the Android release and the device id, joined by semicolons.
            webview.getSettings().setUserAgentString(suffix.toString());

            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webview.getSettings().setAppCacheEnabled(false);
            //设置是否支持缩放
            webview.getSettings().setSupportZoom(false);
            //启用支持javascript
            webview.getSettings().setJavaScriptEnabled(true);

            // Any Throwable from these calls is logged, and the settings already applied stay in
            // effect.
            try {
                webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                // setDisplayZoomControls exists only from API level 11.
                if (Build.VERSION.SDK_INT >= 11) {
                    webview.getSettings().setDisplayZoomControls(false);
                }
            } catch (Throwable t) {
                JdLog.logThrowable( t );
            }
        }
    }

    /**
     * 清空WebView 缓存信息
     * @param webview WebView
     */
    public static void clearWebView( WebView webview )
    {
        if (webview != null){
            webview.stopLoading();
            // Passing false clears only the in-memory cache and keeps cached files on disk.
            webview.clearCache( false );
            webview.clearHistory();
            webview.clearFormData();
        }
    }
}

/*
 * Fills the physics-direction screen's key_operation WebView with HTML from the response's
 * result.content. The screen changes only if ApiResponseHandler accepts the response and the
 * content is non-empty. Before loading, zoom is disabled, JavaScript enabled and the background
 * made transparent. Any parse or view error is caught and logged, and a request failure shows a
 * toast.
 */
package com.jd.smart.activity.gateaway;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;
import org.json.JSONObject;

class PhysicsDirectionContentHandler extends TextResponseHandler {
    final PhysicsDirectionUI directionUi;

    PhysicsDirectionContentHandler(PhysicsDirectionUI ui) {
        this.directionUi = ui;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        CustomerToast.makeText(this.directionUi.activity, "", 0).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        WebView mWebView;
        JdLog.logDefault("response=" + content);
        // The API check happens outside the try, so a rejected response leaves the WebView hidden
        // and untouched.
        boolean result = ApiResponseHandler.handleApiResult(this.directionUi.activity, content);
        try {
            if (result) {
                JSONObject jsonObject = new JSONObject(content);
                JSONObject resultObject = jsonObject.optJSONObject("result");
                // When "result" is absent, resultObject is null and this call throws
                // NullPointerException, which the catch below logs.
                String showcontent = resultObject.optString("content");
                if (!TextUtils.isEmpty(showcontent)) {
                    mWebView = (WebView) this.directionUi.findViewById(R.id.key_operation);
                    mWebView.setVisibility(View.VISIBLE);
                    // The zoom-control call needs API level 11 or higher and is wrapped
                    // separately, so an error there still lets the page load.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            mWebView.getSettings().setDisplayZoomControls(false);
                        } catch (Throwable thr) {
                            JdLog.logThrowable(thr);
                        }
                    }
                    mWebView.getSettings().setSupportZoom(false);
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.setWebChromeClient(new WebChromeClient());
                    // Color value 0 means fully transparent.
                    mWebView.setBackgroundColor(0);
                    mWebView.loadData(showcontent, "text/html; charset=UTF-8", null);
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }
}

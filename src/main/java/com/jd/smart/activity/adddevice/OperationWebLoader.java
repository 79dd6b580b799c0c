/*
 * Response handler that loads a product's operating instructions into Step21Activity. When the API
 * accepts the response, result.content is saved as scanCode and, if not empty, is shown as HTML in
 * the operation WebView along with its description view. Failures only show a toast, and start and
 * finish add nothing to the base handler.
 */
package com.jd.smart.activity.adddevice;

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

class OperationWebLoader extends TextResponseHandler {

    final Step21Activity activity;

    OperationWebLoader(Step21Activity step21Activity) {
        activity = step21Activity;
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        CustomerToast.makeText(activity.activity, "", 0).show();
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
    public void onSuccess(int i, Header[] headers, String s) {
        JdLog.logDefault("response=" + s);
        boolean result = ApiResponseHandler.handleApiResult(activity.activity, s);
        try {
            if (result) {
                JSONObject jsonData = new JSONObject(s);
                // A response without a result object makes optJSONObject return null, and the
                // resulting exception is caught below and only logged.
                String content = jsonData.optJSONObject("result").optString("content");
                // scanCode is set even when content is empty, replacing any earlier value.
                activity.scanCode = content;
                if (!TextUtils.isEmpty(content)) {
                    WebView operation_webview = (WebView) activity.findViewById(R.id.operation_webview);
                    activity.findViewById(R.id.operation_desc).setVisibility(View.VISIBLE);
                    operation_webview.setVisibility(View.VISIBLE);
                    // setDisplayZoomControls exists only from API 11, hence the version check and
                    // the extra catch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            operation_webview.getSettings().setDisplayZoomControls(false);
                        } catch (Throwable e) {
                            JdLog.logThrowable(e);
                        }
                    }

                    operation_webview.getSettings().setSupportZoom(false);
                    operation_webview.getSettings().setJavaScriptEnabled(true);
                    operation_webview.setWebChromeClient(new WebChromeClient());
                    // Colour 0 is fully transparent, letting the page background show through the
                    // WebView.
                    operation_webview.setBackgroundColor(0);
                    // The charset in the MIME type tells WebView to read the HTML content as
                    // UTF-8.
                    operation_webview.loadData(content, "text/html; charset=UTF-8", null);
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }
}

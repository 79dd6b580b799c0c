/*
 * Renders HTML from a server reply in the activity's operation web view. When the reply is
 * accepted and result.content is non-empty, it shows the WebView, turns off zoom, enables
 * JavaScript, makes the background transparent and loads the content as UTF-8 HTML. A request
 * failure shows a CustomerToast. Any exception during parsing or view setup is logged, and the
 * view is left as it was.
 */
package com.jd.smart.activity.gateaway;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;
import org.json.JSONObject;

class WebContentResponseHandler extends TextResponseHandler {
    final AddDoorContactUI activity;

    WebContentResponseHandler(AddDoorContactUI activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable paramThrowable) {
        CustomerToast.makeText(activity.activity, "", Toast.LENGTH_SHORT).show();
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
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logDefault("response=" + responseString);

        boolean isSuccess = ApiResponseHandler.handleApiResult(activity.activity, responseString);

        try {
            if (isSuccess) {
                // optJSONObject returns null when result is missing or is not an object. The
                // chained optString then throws a NullPointerException, which the catch below
                // logs.
                String content = new JSONObject(responseString).optJSONObject("result").optString("content");
                if (!TextUtils.isEmpty(content)) {
                    WebView webView = (WebView) activity.findViewById(R.id.operation_webview);
                    webView.setVisibility(View.VISIBLE);
                    // setDisplayZoomControls exists only from API 11 (Honeycomb), hence the
                    // version check. The inner try stops a failure there from skipping the rest of
                    // the setup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        try {
                            webView.getSettings().setDisplayZoomControls(false);
                        } catch (Throwable t) {
                            JdLog.logThrowable(t);
                        }
                    }
                    webView.getSettings().setSupportZoom(false);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebChromeClient(new WebChromeClient());
                    // 0 is a fully transparent ARGB color, so the activity behind the web view
                    // shows through.
                    webView.setBackgroundColor(0);
                    // The charset is declared in the MIME type string, and the null encoding
                    // argument means the content is not treated as base64.
                    webView.loadData(content, "text/html; charset=UTF-8", null);
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }
}

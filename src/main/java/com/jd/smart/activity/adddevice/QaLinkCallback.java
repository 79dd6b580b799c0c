package com.jd.smart.activity.adddevice;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/** The common-problems page: the backend gives the help page's link (and the service number). */
class QaLinkCallback extends TextResponseHandler {
    final CommonProblemActivity activity;

    QaLinkCallback(CommonProblemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (!ApiResponseHandler.isApiSuccess(activity, response)) {
            return;
        }
        try {
            Object result = new JSONObject(response).opt("result");
            String url = result instanceof JSONObject ? ((JSONObject) result).optString("url") : String.valueOf(result);
            if (url != null && url.startsWith("http")) {
                activity.webView.loadUrl(url);
            }
        } catch (Exception e) {
            // the page stays empty
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
    }
}

package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;

import com.jd.smart.JDApplication;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a loading view while the news URL is fetched, then loads the URL or shows the load-failed dialog.
 */
class NewsResponseHandler extends TextResponseHandler {
    final NewsWebActivity activity;
    
    NewsResponseHandler(NewsWebActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFinish() {
        super.onFinish();
        // onFinish hides the loader whatever the outcome.
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.loadingView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onSuccess(int responseCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("NewsWebActivity", responseString);
        if (ApiResponseHandler.isApiSuccess(activity.activity, responseString)) {
            try {
                JSONObject jsonResponse = new JSONObject(responseString);
                // When "result" is missing, optJSONObject returns null and the URL is treated as
                // missing.
                JSONObject result = jsonResponse.optJSONObject("result");
                String newsUrl = result == null ? null : result.optString("news_url");
                // An empty or missing "news_url" shows the load-failed dialog instead of loading a page.
                if (TextUtils.isEmpty(newsUrl)) {
                    activity.showLoadFailedDialog();
                } else {
                    activity.webView.loadUrl(newsUrl);
                    // The news is marked read only for logged-in users.
                    if (JDApplication.getInstance().hasLoginInfo(activity.activity)) {
                        activity.markRead();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Both API-level and transport failures show the load-failed dialog.
            activity.showLoadFailedDialog();
        }
    }

    @Override
    public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
        activity.showLoadFailedDialog();
    }
}

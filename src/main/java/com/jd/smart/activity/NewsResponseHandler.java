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
 * Shows a loading view while the news URL is fetched, then loads the URL or dismisses the prompt.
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
                // An empty or missing "news_url" dismisses the prompt instead of loading a page.
                if (TextUtils.isEmpty(newsUrl)) {
                    activity.dismissPrompt();
                } else {
                    activity.webView.loadUrl(newsUrl);
                    // The exit animation is changed only for logged-in users.
                    if (JDApplication.getInstance().hasLoginInfo(activity.activity)) {
                        activity.overrideExitAnimation();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Both API-level and transport failures dismiss the prompt.
            activity.dismissPrompt();
        }
    }

    @Override
    public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
        activity.dismissPrompt();
    }
}

/*
 * Handles the response to a video control request. Loading is shown on start and hidden on finish.
 * A success passes the raw response body, prefixed with a fixed label, to the activity's
 * showResult and also toasts the body as is. Failures do nothing.
 */
package com.jd.smart.activity;

import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.http.TextResponseHandler;

import org.apache.http.Header;

class VideoControlResponseHandler extends TextResponseHandler {
    final VideoPlayerActivity activity;

    VideoControlResponseHandler(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFinish() {
        super.onFinish();
        JDBaseFragmentActivty.hideLoading(this.activity.activity);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onStart() {
        super.onStart();
        JDBaseFragmentActivty.showLoading(this.activity.activity);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        this.activity.showResult("\u63a7\u5236\u7ed3\u679c\uff1a" + responseString);
        Toast.makeText(this.activity.activity, responseString, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Handles a dialog button by posting the owning settings screen's feedId to the unshare-device
 * endpoint, showing the loading indicator first. A FeedResponseHandler takes the reply; it hides
 * the loading indicator and, on success, closes this listener's dialog.
 */
package com.jd.smart.activity;

import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.TextResponseHandler;

import java.util.HashMap;
import java.util.Map;

class FeedClickListener implements View.OnClickListener {

    final DeviceSettingActivity.ReleaseClickListener host;
    final PromptDialog dialog;

    FeedClickListener(DeviceSettingActivity.ReleaseClickListener releaseClickListener, PromptDialog promptDialog) {
        host = releaseClickListener;
        dialog = promptDialog;
    }

    @Override
    public void onClick(View v) {
        // Only one form field, feed_id, is sent, and its value is read from the activity at click
        // time rather than when the listener was created.
        Map<String, String> param = new HashMap<>();

        param.put("feed_id", this.host.owner.feedId);
        JDBaseActivity.showLoading(this.host.owner.activity);
        TextResponseHandler handler = new FeedResponseHandler(this);
        HttpUtils.post(ApiUrls.unsharedDeviceUrl, HttpUtils.buildParams(param), handler);
    }
}

/*
 * Handles each snapshot poll that loadSnapshot sends every five seconds while the refresh timer
 * runs. A successful reply's "result" object supplies a digest, which the presenter keeps and
 * sends with the next poll, and a status that is passed to the activity as the device status.
 * Failures and timeouts are only logged, and the next tick simply polls again.
 */
package com.jd.smart.ctrler.video;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.circletask.SnapshotResult;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SnapshotCallback extends TextResponseHandler {
    SnapshotCallback(VideoPlayerPresenter presenter) {
        this.presenter = presenter;
    }

    final VideoPlayerPresenter presenter;

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist(presenter.className, "获取快照超时");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist(presenter.className, responseString);
        // The raw reply is logged before this check, so even replies that arrive while the
        // activity closes are recorded.
        if (!presenter.activity.isFinishing()) {
            if (ApiResponseHandler.isApiSuccess(presenter.activity, responseString)) {

                JSONObject resultObj = null;
                Gson gson = new Gson();
                String result = "";
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // If this fails, resultObj stays null and this poll result is skipped.
                    result = jsonObject.getString("result");
                    resultObj = new JSONObject(result);
                } catch (Exception e) {
                    JdLog.logThrowable(e);
                }
                if (resultObj == null) {
                    return;
                }

                SnapshotResult snapshotResult = gson.fromJson(result, SnapshotResult.class);
                String digest = resultObj.optString("digest");
                // An empty or absent digest keeps the previous one, so the next poll still sends
                // the last known value; for example, a previous "a1" and a reply of "" leave "a1".
                presenter.digest = TextUtils.isEmpty(digest) ? presenter.digest : digest;
                String snapshotPath = resultObj.optString("status");
                presenter.activity.updateDeviceStatus(snapshotPath, "");
            }
        }
    }
}

/*
 * Handles the video-address reply for the resolution that was current when the request was made.
 * On success it stores the address, rebuilds the presenter's resolution list from the "resolution"
 * array, and asks the activity to refresh its picker and play. API error code "7002" opens the
 * verification-code dialog, whose input is sent as a control command that then requests the
 * address again. Any other error, a parse exception or a network failure stops playback and offers
 * a retry dialog.
 */
package com.jd.smart.ctrler.video;

import android.util.Pair;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class VideoAddressCallback extends TextResponseHandler {
    VideoAddressCallback(VideoPlayerPresenter presenter) {
        this.presenter = presenter;
        this.resolution = presenter.resolution;
    }

    final VideoPlayerPresenter presenter;
    /** The resolution asked for: the address of one the user has since tapped past is not played. */
    final int resolution;

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A reply is dropped when the choice has changed since the request. For example, a request
        // made at 240 whose reply lands after selectResolution set another value is ignored.
        if (!presenter.activity.isFinishing() && resolution == presenter.resolution) {
            JdLog.logAndPersist(presenter.className, "getAddress -- " + responseString);
            JdLog.logAndPersist("getVideoMsg", responseString);

            if (ApiResponseHandler.handleApiResult(presenter.activity, responseString)) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject object = jsonObject.optJSONObject("result");
                    // If "result" is absent, object is null, and the resulting exception takes the
                    // catch path below to the retry dialog.
                    presenter.videoAddress = object.optString("video_address");
                    JSONArray array = object.optJSONArray("resolution");
                    // Cleared on every successful reply, so the list reflects only the latest
                    // array.
                    presenter.resolutions.clear();
                    if (array != null && array.length() > 0) {
                        // Each of the first three slots has a fixed label, and a 0 or missing
                        // entry is left out. For [240, 0, 720], the list holds two entries,
                        // labelled from slots 0 and 2.
                        if (array.optInt(0, 0) != 0)
                            presenter.resolutions.add(new Pair<>("流畅", array.optInt(0, 0)));
                        if (array.optInt(1, 0) != 0)
                            presenter.resolutions.add(new Pair<>("标清", array.optInt(1, 0)));
                        if (array.optInt(2, 0) != 0)
                            presenter.resolutions.add(new Pair<>("高清", array.optInt(2, 0)));
                    }
                    presenter.activity.updateResolutionView();
                    presenter.activity.appendLog("接口返回地址 = " + presenter.videoAddress);
                    presenter.activity.playVideo(presenter.videoAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                    JdLog.logAndPersist("getVideoUrl", "有异常-----------");
                    presenter.activity.stopPlay();
                    presenter.showRetryDialog();
                }
            } else {
                String code = ApiResponseHandler.getApiErrorCode(presenter.activity, responseString);
                if ("7002".equals(code)) {
                    presenter.showVerifyCodeDialog();
                } else {
                    presenter.activity.stopPlay();
                    presenter.showRetryDialog();
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (!presenter.activity.isFinishing()) {
            presenter.activity.stopPlay();
            presenter.showRetryDialog();
            JdLog.logAndPersist("getVideoUrl", "有异常------1-----" + throwable.toString());
        }
	}

	@Override
	public void onStart() {
		super.onStart();
        JdLog.logAndPersist(presenter.className, "getAddress");
        // The request is logged even while the activity is finishing, but the on-screen log and
        // spinner are updated only while it is active.
        if (!presenter.activity.isFinishing()) {
            presenter.activity.appendLog("获取地址参数feed_id = " + presenter.feedId);
            presenter.activity.showLoading(true);
        }
	}

	@Override
	public void onFinish() {
		super.onFinish();
        presenter.activity.showLoading(false);
	}
}

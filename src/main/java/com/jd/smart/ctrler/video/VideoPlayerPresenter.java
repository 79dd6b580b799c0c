/*
 * Drives the video player screen for one device feed: it checks the network, loads device details,
 * fetches a stream address for the chosen resolution and hands it to the activity to play. Each
 * request goes through HttpUtils.post with a callback class from this package. Those callbacks
 * write this presenter's package fields, such as deviceResult, resolutions and digest, and call
 * back into the activity. The usual order is checkMobileDataAndLoad, getDeviceDetails, then
 * requestVideoAddress; resolution changes and retries call requestVideoAddress again. Between
 * startRefreshTimer and stopRefreshTimer, snapshots are polled every five seconds.
 */
package com.jd.smart.ctrler.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.jd.smart.R;
import com.jd.smart.activity.CommonDialog;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.VideoPlayerActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.ctrler.BaseController;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.utils.NetworkUtils;
import com.weltetia.cloud.jbox.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerPresenter extends BaseController {

    /**
     * The activity must be a VideoPlayerActivity, or the cast throws ClassCastException. feedId
     * must be a decimal long, since every request parses it with Long.parseLong. Playback starts
     * at resolution 240, before any resolution list has been received.
     */
    public VideoPlayerPresenter(Activity activity, String feedId) {
        super(activity);
        this.activity = (VideoPlayerActivity) activity;
        this.feedId = feedId;
        this.resolution = 240;
    }

    /**
     * Sent as the resolution parameter; VideoAddressCallback compares against it to drop replies
     * for an earlier choice.
     */
    int resolution;
    private Timer refreshTimer;
    /**
     * Position of the current choice in resolutions; getCurrentResolution clamps it if the list
     * has since shrunk.
     */
    private int resolutionIndex;
    String videoAddress;
    String feedId;
    private int snapshotCount = 0;
    /**
     * Label and value pairs rebuilt by VideoAddressCallback from each address reply, in slot
     * order.
     */
    final ArrayList<Pair<String, Integer>> resolutions = new ArrayList<>();
    /**
     * Last non-empty digest from a snapshot reply, sent back with the next poll; it stays null
     * until the first one arrives.
     */
    String digest;

    /**
     * Shows a warning on mobile data before any traffic. Both paths reach getDeviceDetails unless
     * the user chooses to go back.
     */
    public void checkMobileDataAndLoad() {
        String networkType = NetworkUtils.getNetworkType(activity);
        // This is a substring test, so any type string contained in "wap_2g_3g_4g" counts as mobile
        // data, including an empty string.
        if ("wap_2g_3g_4g".contains(networkType)) {
            CommonDialog dialog = new CommonDialog(activity, R.style.jdPromptDialog);
            dialog.title = "提示";
            dialog.message = "您正在使用4G/3G/2G，继续使用摄像头可能会产生超额流量费";
            dialog.show();
            dialog.setConfirmText("继续使用");
            dialog.setCancelText("返回");
            dialog.getMessageView().setTextColor(Color.parseColor("#999999"));
            dialog.getTitleView().setTextColor(Color.parseColor("#333333"));
            dialog.setConfirmListener(new ContinueWithoutWifiListener(this, dialog));
            dialog.setCancelListener(new ExitPlayerListener(this , dialog));
            // With back presses and outside touches disabled, the user must pick either continue
            // or return.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            getDeviceDetails();
        }
    }

    /**
     * Matches by label, such as "标清". An empty list returns false; a null argument throws
     * NullPointerException only when the list is not empty.
     */
    public boolean hasResolution(String resolution) {
        if (resolutions.size() > 0) {
            for (Pair<String, Integer> pair : resolutions) {
                if (resolution.equals(pair.first)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If no label matches, resolution and index stay unchanged, yet playback is still stopped and
     * the address is requested again at the current resolution.
     */
    public void selectResolution(String name) {
        for (int index = 0; index < resolutions.size(); index++) {
            Pair<String, Integer> pair = resolutions.get(index);
            if (name.equals(pair.first)) {
                resolution = pair.second;
                resolutionIndex = index;
                break;
            }
        }
        activity.stopPlay();
        requestVideoAddress();
    }

    /**
     * Each request gets a new callback that captures the current resolution, so only the reply for
     * the latest choice is played.
     */
    public void requestVideoAddress() {
        Map<String, Object> params = new HashMap<>();
        params.put("feed_id", Long.parseLong(feedId));
        params.put("resolution", resolution);
        String url = "https://gateway.example/f/service/getVideoAddress";
        HttpUtils.post(url, HttpUtils.buildParams(params), new VideoAddressCallback(this));
    }

    // polls the snapshot state every five seconds
    public void startRefreshTimer() {
        // A second call while the timer runs does nothing. The first poll fires at once, since the
        // delay is 0.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTimerTask(this), 0, 5000);
        }
    }

    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start creates a new one.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public Pair<String, Integer> getCurrentResolution() {
        if (resolutions.size() > 0) {
            // Clamped to the last entry; for example, index 2 with a two-entry list returns entry
            // 1.
            return resolutions.get(Math.min(resolutionIndex, resolutions.size() - 1));
        } else {
            return null;
        }
    }

    public String nextResolution() {
        if (resolutions.size() > 0) {
            // Cycles through the list; with three entries, index 2 wraps to 0. It returns the new
            // label, or an empty string with no request sent when no list has loaded.
            resolutionIndex ++;
            resolutionIndex = resolutionIndex % resolutions.size();
            resolution = resolutions.get(resolutionIndex).second;
            activity.stopPlay();
            requestVideoAddress();
            return resolutions.get(resolutionIndex).first;
        } else {
            return "";
        }
    }

    /**
     * Called either directly from checkMobileDataAndLoad or from the continue button of the
     * mobile-data warning.
     */
    final void getDeviceDetails() {
        Map<String, Object> params = new HashMap<>();
        params.put("feed_id", Long.parseLong(feedId));
        HttpUtils.post(ApiUrls.getStreamsAndH5InfoUrl, HttpUtils.buildParams(params), new ProductDetailsCallback(this));
    }

    /**
     * Set by ProductDetailsCallback, and null until a details reply has been handled.
     */
    Result deviceResult;

    public Result getDeviceResult() {
        return deviceResult;
    }

    public void openDeviceSettings(String url) {
        Intent intent = new Intent(activity, DeviceSettingActivity.class);

        // share_count defaults to 0 when there is no shared info or its count is empty; a
        // non-numeric count throws NumberFormatException.
        String count = "";
        if(deviceResult != null && deviceResult.getShared_info() != null) {
            count = deviceResult.getShared_info().getShared_count();
        }

        intent.putExtra("share_count",TextUtils.isEmpty(count)?0:Integer.parseInt(count));
        intent.putExtra("feed_id",feedId);
        // From here on deviceResult and its product and device are dereferenced without checks,
        // so this must be called only after device details have loaded.
        intent.putExtra("share_flag", deviceResult.getProduct().getShare_flag());
        if (deviceResult.getShared_info() != null) {
            intent.putExtra("isshare",deviceResult.getShared_info().getIsShared());
        }
        intent.putExtra("img_url",deviceResult.getProduct().getP_img_url());
        intent.putExtra("product_id",deviceResult.getProduct().getProduct_id());
        intent.putExtra("product_uuid",deviceResult.getProduct().getProduct_uuid());
        intent.putExtra("config_type", deviceResult.getProduct().getConfig_type());
        intent.putExtra("protocol_version", deviceResult.getProduct().getProtocol_version());
        intent.putExtra("description",deviceResult.getProduct().getP_description());
        intent.putExtra("name",deviceResult.getProduct().getProduct_name());
        intent.putExtra("count", snapshotCount);
        intent.putExtra("url", url);
        intent.putExtra("device_id",deviceResult.getDevice().getDevice_id());
        intent.putExtra("status",deviceResult.getDevice().getStatus());
        String deviceName = deviceResult.getDevice().getDevice_name();
        if(! TextUtils.isEmpty(deviceName)) {
            intent.putExtra("device_name", deviceName);
        }
        intent.putExtra("config_key", deviceResult.getProduct().getSecret_key());
        activity.startPageForResult(intent, 100);
    }


    VideoPlayerActivity activity;

    /**
     * The dialog shows only the retry button, but it stays cancelable, so a back press closes it
     * without retrying.
     */
    final void showRetryDialog() {
        CommonDialog dialog = new CommonDialog(activity, R.style.jdPromptDialog);
        dialog.setCancelable(true);
        dialog.title = "温馨提示";
        dialog.message = "获取播放地址失败，请重试";
        dialog.show();
        dialog.setConfirmText(activity.getString(R.string.video_error_retryButton));
        dialog.setConfirmListener(new RetryAddressListener(this , dialog));
        dialog.setCancelVisibility(View.GONE);
    }

    final void showVerifyCodeDialog() {
        // The entered value goes to VerifyCodeListener, which passes it to controlDevice.
        DialogUtils.showEditDialog(
                activity,
                "请输入验证码",
                "请输入验证码",
                "",
                new VerifyCodeListener(this));
    }

    final void loadSnapshot() {
        Map<String, Object> params = new HashMap<>();
        params.put("feed_id", Long.parseLong(feedId));
        // Sends an empty digest until a snapshot reply has supplied one.
        params.put("digest", TextUtils.isEmpty(digest) ? "" : digest);
        HttpUtils.post("https://gateway.example/f/service/getStreamSnapshot", HttpUtils.buildParams(params), new SnapshotCallback(this));
    }

    /**
     * Builds a body of the form {"feed_id": id, "command": [{"stream_id": ..., "current_value":
     * ...}]} with one stream and posts it as UTF-8 text. The feedId argument is used here, not the
     * field.
     */
    final void controlDevice(String feedId, String streamId, String currentValue) {
        ArrayList<Stream> streams = new ArrayList<Stream>();
        Stream stream = new Stream();
        stream.setStream_id(streamId);
        stream.setCurrent_value(currentValue);
        streams.add(stream);

        JSONObject params;
        try {
            params = new JSONObject();
            JSONArray command = new JSONArray();
            for (Stream strm : streams) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("stream_id", strm.getStream_id());
                    obj.put("current_value", strm.getCurrent_value());
                    command.put(obj);
                } catch (JSONException e) {
                    JdLog.logThrowable(e);
                }
            }
            params.put("feed_id", Long.parseLong(feedId));
            params.put("command", command);
            String data = params.toString();
            HttpUtils.post("https://gateway.example/f/service/controlDevice",
                    new StringEntity(data, "utf-8"), new ControlDeviceCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveSnapshot(Bitmap bitmap) {
        // The bitmap is stored on the task for sharing and also passed to execute for saving.
        new SnapshotSaveTask(this, bitmap).execute(bitmap);
    }

}

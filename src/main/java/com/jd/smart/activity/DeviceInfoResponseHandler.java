/*
 * Fills the device detail screen from a device-info reply. onSuccess checks the API result and
 * parses the "result" member into the activity's shared Result. It picks the master stream to set
 * the switch and streamId. It then writes the name, description, product name, activation time,
 * device id and online status into the views. onFinish hides the loading indicator and logs;
 * onFailure only logs the raw reply.
 */
package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Populates device detail UI from JSON when stream/device info loads
 * 获取设备信息的回调
 */
class DeviceInfoResponseHandler extends TextResponseHandler {
    final DeviceDetailActivity activity;

    DeviceInfoResponseHandler(DeviceDetailActivity a) {
        this.activity = a;
    }

    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        JdLog.logAndPersist("getStreams", "" + response);
    }

    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity);
        JdLog.logAndPersist("getStreams", "");
    }

    public void onStart() {
        super.onStart();
    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
        JdLog.logAndPersist("Userinfo", "" + response);
        // isApiSuccess gates all UI updates; a failing result leaves the screen as it was.
        if (ApiResponseHandler.isApiSuccess(activity, response)) {
            JSONObject jsonObject;
            // If reading "result" throws JSONException, res stays empty and that empty string is
            // what reaches Gson.
            String res = "";
            try {
                jsonObject = new JSONObject(response);
                res = jsonObject.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Result and streams are stored on the activity, so any other code reading those
            // fields sees this reply's values.
            activity.result = activity.gson.fromJson(res, Result.class);
            activity.streams = activity.result.getStreams();


            // Every stream with master_flag "1" is applied in order, so when several match, the
            // last one decides the switch state and streamId.
            if (activity.streams != null && activity.streams.size() > 0) {
                for (int i = 0; i < activity.streams.size(); i++) {
                    if (activity.streams.get(i).getMaster_flag().equals("1")) {
                        activity.stream = activity.streams.get(i);
                        activity.streamId = activity.stream.getStream_id();
                        String currentValue = activity.stream.getCurrent_value();
                        // A null current value leaves switchOn and the drawable as they were, but
                        // the box is still re-checked from switchOn; a value of "0" turns the
                        // switch off, and "1" or any other value turns it on.
                        if (currentValue != null) {
                            activity.switchBox.setBackgroundResource(R.drawable.switch_selector1);
                            activity.switchOn = !currentValue.equals("0");
                        }
                        activity.switchBox.setChecked(activity.switchOn);
                    }
                }
            }
            // 设置UI,设备名
            activity.devNameView.setText(activity.result.getDevice().getDevice_name());

            // 设备描述
            activity.productDescView.setText(activity.result.getProduct().getP_description());
            // 产品名
            activity.productNameView.setText(activity.result.getProduct().getProduct_name());
            // 注册时间
            String active_time = activity.result.getDevice().getActive_time();
            // Concatenating with "" shows a null activation time as the text "null".
            activity.registerTimeView.setText("" + active_time);
            // 设备编号
            activity.deviceNumberView.setText(activity.result.getDevice().getDevice_id());
            // Status "1" marks the device online and makes the switch clickable; any other status
            // greys the label, unchecks the switch and blocks clicks.
            if (activity.result.getDevice().getStatus().equals("1")) {
                activity.statusView.setText("");
                activity.statusView.setTextColor(activity.getResources().getColor(R.color.green_btn));
                activity.switchBox.setClickable(true);
            } else {
                activity.statusView.setText("");
                activity.statusView.setTextColor(activity.getResources().getColor(R.color.gray1));
                activity.switchBox.setChecked(false);
                activity.switchBox.setClickable(false);
            }
        }
    }
}

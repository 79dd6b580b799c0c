/*
 * Reply handler for a switch control request. onStart shows a middle drawable for the pending
 * state and blocks clicks. onSuccess restores the normal drawable. On code "200" it checks the
 * switch to switchOn; otherwise it shows the backend error and flips switchOn back. In both cases
 * it re-enables clicks. A reply that cannot be read as JSON goes to onFailure, which calls
 * revertSwitch and resets the switch from switchOn.
 */
package com.jd.smart.activity;

import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the new on/off state to the switch after the control call completes, or puts the
 * old one back when the backend refuses it, the request fails or the reply cannot be read.
 * 发送设备控制的回调
 */
class DeviceSwitchResponseHandler extends TextResponseHandler {
    final DeviceDetailActivity activity;

    DeviceSwitchResponseHandler(DeviceDetailActivity activity) {
        this.activity = activity;
    }

    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        activity.revertSwitch();
        activity.switchBox.setBackgroundResource(R.drawable.switch_selector1);
        // setChecked uses switchOn as it stands after revertSwitch has run.
        activity.switchBox.setChecked(activity.switchOn);
    }

    public void onStart() {
        super.onStart();
        // switchOn already holds the requested state here, so a request to turn on shows
        // switch_on_middle and a request to turn off shows switch_off_middle.
        if (activity.switchOn)
            activity.switchBox.setBackgroundResource(R.drawable.switch_on_middle);
        else
            activity.switchBox.setBackgroundResource(R.drawable.switch_off_middle);
        activity.switchBox.setClickable(false);

    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
        activity.switchBox.setBackgroundResource(R.drawable.switch_selector1);
        JdLog.logAndPersist("", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if ("200".equals(jsonObject.getString("code"))) {
                activity.switchBox.setChecked(activity.switchOn);
            } else {
                String error_msg = jsonObject.getString("error_msg");
                Toast.makeText(activity, error_msg, Toast.LENGTH_SHORT).show();
                // Flipping switchOn undoes the requested state; for example, a refused turn-on
                // leaves switchOn false and the box unchecked.
                activity.switchOn = !activity.switchOn;
                activity.switchBox.setChecked(activity.switchOn);
            }
            activity.switchBox.setClickable(true);
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON, or lacks code or error_msg, takes the same path as a
            // network failure.
            onFailure(statusCode, headers, response, e);
        }
    }
}

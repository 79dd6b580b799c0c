/*
 * On a tap, builds a request asking the device to flip the switch and posts it to the control
 * service. The requested value is the pCtrlValue of the opposite state in the control's config, so
 * an unchecked switch asks for its "on" value. The reply goes to SwitchResponseHandler, which
 * updates the switch.
 */
package com.jd.smart.dynamiclayout.view;

import android.view.View;

import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

class SwitchClickListener implements View.OnClickListener {
        final ViewGroupSwitchControl control;

        SwitchClickListener(ViewGroupSwitchControl switchControl) {
            control = switchControl;
        }

        @Override
        public void onClick(View view) {
            String ctrlValue;
            if (!control.checked)
                ctrlValue = control.config.optJSONObject("on").optString("pCtrlValue");
            else
                ctrlValue = control.config.optJSONObject("off").optString("pCtrlValue");
            // The body wraps one stream_id and current_value pair in an array under json_body,
            // next to the feed_id.
            JSONArray body = new JSONArray();
            StringEntity entity = null;
            try {
                JSONObject request = new JSONObject();
                JSONObject streamValue = new JSONObject();
                streamValue.put("stream_id",
                        control.stream.streamId);
                streamValue.put("current_value", ctrlValue);
                body.put(streamValue);
                // feed_id is sent as a number, so a non-numeric id throws here and nothing is
                // sent.
                request.put("feed_id",
                        Long.parseLong(control.device.getFeed_id()));
                request.put("json_body", body);
                String str = request.toString();
                JdLog.logAndPersist(control.logTag, str);
                entity = new StringEntity(str, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (control.device != null);
            // The previous call is handed to cancelRequest before the new call replaces it in
            // control.call.
            control.cancelRequest(control.call);
            control.call =
                    HttpUtils.post(
                            "https://gateway.example/f/service/controlDevice",
                            entity,
                            new SwitchResponseHandler(this));
        }
    }

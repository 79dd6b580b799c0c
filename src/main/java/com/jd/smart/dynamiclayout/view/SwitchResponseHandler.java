/*
 * Drives the switch's look through one control request. onStart shows the middle background of the
 * target state, disables the box and shows progress. onSuccess flips the state when the reply code
 * is "200" and shows an error otherwise. onFinish re-applies the checked state, re-enables the box
 * and hides progress.
 */
package com.jd.smart.dynamiclayout.view;

import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONObject;

class SwitchResponseHandler extends TextResponseHandler {
        final SwitchClickListener switchClick;

        SwitchResponseHandler(SwitchClickListener clickListener) {
            switchClick = clickListener;
        }

        @Override
        public void onFailure(int statusCode,
                Header[] headers,
                String response, Throwable error) {
            // The raw response text is shown as the error message.
            switchClick.control.showError(response, (String) null);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            switchClick.control.setChecked(switchClick.control.checked);
            switchClick.control.checkBox.setEnabled(true);
            switchClick.control.hideProgress();
        }

        @Override
        public void onStart() {
            super.onStart();
            // While the request is in flight, the middle background of the state being switched to
            // is shown.
            if (!switchClick.control.checked) {
                switchClick.control.checkBox.setBackgroundResource(R.drawable.switch_on_middle);
            } else {
                switchClick.control.checkBox.setBackgroundResource(R.drawable.switch_off_middle);
            }
            switchClick.control.checkBox.setText("");
            switchClick.control.checkBox.setEnabled(false);
            switchClick.control.showProgress();
        }

        @Override
        public void onSuccess(int statusCode,
                Header[] headers,
                String response) {
            // The default failure message stays when the response can't be parsed. A non-200 code
            // replaces it with error_msg.
            boolean bool = true;
            String msg = "控制失败";
            try {
                JSONObject json = new JSONObject(response);
                String code = json.optString("code");
                JdLog.logAndPersist(switchClick.control.logTag, response);

                if ("200".equals(code)) {
                    // On success the check box toggles, and checked becomes the opposite of its
                    // old value: true becomes false, false becomes true.
                    switchClick.control.checkBox.setChecked(!switchClick.control.checkBox.isChecked());
                    if (switchClick.control.checked) {
                        bool = false;
                    }
                    switchClick.control.setChecked(bool);
                    switchClick.control.refreshState();
                    // Returning here skips the error shown below.
                    return;
                } else {
                    msg = json.optString("error_msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switchClick.control.showError(msg, (String) null);
        }
    }

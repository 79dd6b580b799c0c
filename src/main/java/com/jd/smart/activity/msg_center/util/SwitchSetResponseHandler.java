/*
 * Wraps the loading indicator around the request. On a confirmed reply it writes the new status
 * into the model and the checkbox, with position choosing on or off.
 */
package com.jd.smart.activity.msg_center.util;

import android.text.TextUtils;
import android.widget.CheckBox;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to setting one switch. The model and the checkbox change only after the server confirms.
 */
class SwitchSetResponseHandler extends TextResponseHandler {
    final MsgSwitchManager owner;
    final JDBaseActivity activity;
    /**
     * Selects the new state: 0 sets status "1" and checks the box, 1 sets status "0" and unchecks
     * it.
     */
    final int position;
    final CheckBox checkBox;
    final MsgSwitchModel model;

    SwitchSetResponseHandler(MsgSwitchManager manager, JDBaseActivity activity, int position, CheckBox checkBox, MsgSwitchModel model) {
        owner = manager;
        this.activity = activity;
        this.position = position;
        this.checkBox = checkBox;
        this.model = model;
    }

    public void onFailure(int i, Header aheader[], String s, Throwable throwable)
    {
    }

    public void onFinish()
    {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    public void onStart()
    {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    public void onSuccess(int i, Header aheader[], String s)
    {
        if(ApiResponseHandler.handleApiResult(activity, s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // getString throws when result is missing; the catch then leaves the model and the
                // checkbox unchanged.
                String result = jsonObject.getString("result");
                // Only an empty result counts as success here; any non-empty result leaves both
                // untouched.
                if (TextUtils.isEmpty(result)) {
                    // Example: position 0 gives status "1" and a checked box. Any other position
                    // gives status "0", but only position 1 unchecks the box, so position 2 would
                    // change the model and leave the checkbox as it was.
                    model.setStatus(position == 0 ? "1" : "0");
                    switch (position) {
                        case 0:
                            checkBox.setChecked(true);
                            break;
                        case 1:
                            checkBox.setChecked(false);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

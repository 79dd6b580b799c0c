/*
 * Handles the reply to the purchased-device count request made by HasBuyController. On success it
 * parses the count and the most recent time. It then either shows the count badge and asks the
 * controller for its popup, or, when the count is zero or below, dismisses any popup and hides the
 * badge view.
 */
package com.jd.smart.ctrler.hasbuy;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.zbar.lib.android.CaptureActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CountResponseHandler extends TextResponseHandler {
    final HasBuyController owner;

    CountResponseHandler(HasBuyController controller) {
        this.owner = controller;
    }

    @Override
    public void onFailure(int statusCode, Header[] arg1, String result, Throwable throwable) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] arg1, String result) {
        JdLog.logAndPersist("loadNumData", result);
        // A reply that arrives after the hosting activity has begun finishing is dropped, so no
        // views of a closing screen are touched.
        if (((Activity) owner.context).isFinishing()) {
            return;
        }
        if (ApiResponseHandler.isApiSuccess(owner.context, result)) {
            try {
                JSONObject json = new JSONObject(result);
                JSONObject resultJson = json.optJSONObject("result");
                int count = resultJson.optInt("device_count");
                long lTIme = resultJson.optLong("recent_time");
                if (count > 0) {
                    owner.hasBuyView.setVisibility(View.VISIBLE);
                    // The context must be a CaptureActivity, which receives badge clicks; any
                    // other activity type throws ClassCastException here.
                    CaptureActivity activity = (CaptureActivity) owner.context;
                    owner.hasBuyView.setOnClickListener(activity);
                    TextView numView = (TextView) owner.hasBuyView.findViewById(R.id.tv_num);
                    numView.setVisibility(View.VISIBLE);
                    numView.setText("" + count);
                    // showPopup checks stored preferences to decide whether the popup actually
                    // appears.
                    owner.showPopup(count, lTIme);
                }
                else {
                    if (owner.popup != null) {
                        owner.popup.dismiss();
                        owner.popup = null;
                    }
                    owner.hasBuyView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Handles cancelling the position-change dialog: it stores the current formatted time under
 * positionTime/positionChangeTime and dismisses the dialog. WeatherResponseHandler compares this
 * value with the time it formats later and skips the prompt when they are equal.
 */
package com.jd.smart.fragment;

import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.jd.smart.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

class PositionDismissListener implements View.OnClickListener {
    final WeatherResponseHandler handler;
    final PromptDialog dialog;

    PositionDismissListener(WeatherResponseHandler handler, PromptDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        Date currentTime = new Date();
        String selecttime = new SimpleDateFormat("").format(currentTime);
        PreferenceUtil.putValue(handler.fragment.activity, "positionTime", "positionChangeTime", selecttime);
        dialog.dismiss();
    }
}

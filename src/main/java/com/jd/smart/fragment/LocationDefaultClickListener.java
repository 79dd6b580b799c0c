/*
 * Handles the location dialog's default choice. It saves isOpen_index under isOpenGps/Open, loads
 * weather for fixed coordinates with the third argument 1, then dismisses the dialog.
 */
package com.jd.smart.fragment;

import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.PreferenceUtil;

class LocationDefaultClickListener implements View.OnClickListener {
    final TabDeviceFragment fragment;
    final PromptDialog dialog;

    LocationDefaultClickListener(TabDeviceFragment fragment, PromptDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        // Same preference write as LocationSettingsClickListener, so either button records the
        // same value.
        PreferenceUtil.putValue(fragment.activity, "isOpenGps", "Open", "isOpen_index");
        // Use fixed coordinates instead of the device location
        if (JdLog.consoleEnabled) {
            // JdLog.consoleEnabled alone picks which fixed coordinate pair is sent.
            fragment.loadWeather("121.4", "31.2", 1);
        } else {
            fragment.loadWeather("116.50", "39.79", 1);
        }
        dialog.dismiss();
    }
}

/*
 * Handles the location dialog's settings choice: it saves the same isOpenGps value as the default
 * choice, opens the system location source settings screen and dismisses the dialog.
 */
package com.jd.smart.fragment;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.jd.smart.utils.PreferenceUtil;

class LocationSettingsClickListener implements View.OnClickListener {
    final TabDeviceFragment fragment;
    final PromptDialog dialog;

    LocationSettingsClickListener(TabDeviceFragment fragment, PromptDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        PreferenceUtil.putValue(fragment.activity, "isOpenGps", "Open", "isOpen_index");
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started with startActivity, not for a result, so the fragment gets no callback when the
        // user returns.
        fragment.startActivity(intent);
        dialog.dismiss();
    }
}

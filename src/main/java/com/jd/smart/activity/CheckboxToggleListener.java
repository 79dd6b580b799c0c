/*
 * Flips the settings activity's shared deleteChecked flag on each click and swaps the checkbox
 * drawable to match; the share toggle confirm listener later reads that flag to choose the unbind
 * flag.
 */
package com.jd.smart.activity;

import android.view.View;

import com.jd.smart.R;

/**
 * Toggles the checkbox and its checked flag.
 */
class CheckboxToggleListener implements View.OnClickListener {
    final DeviceSettingActivity activity;

    CheckboxToggleListener(DeviceSettingActivity a) {
        this.activity = a;
    }

    public void onClick(View view) {
        // The checkbox is looked up inside the clicked view, so this listener must be set on a
        // view that contains R.id.checkbox.
        View checkbox = view.findViewById(R.id.checkbox);
        if (!activity.deleteChecked) {
            activity.deleteChecked = true;
            checkbox.setBackgroundResource(R.drawable.r_g);
        } else {
            activity.deleteChecked = false;
            checkbox.setBackgroundResource(R.drawable.xuan0);
        }
    }
}

/*
 * Flips the owning activity's deleteChecked flag on each click and swaps the checkbox background
 * to match, so the flag and the drawn state stay in step.
 */
package com.jd.smart.activity;

import android.view.View;

import com.jd.smart.R;

class CheckboxToggleListener2 implements View.OnClickListener {

    final DeviceSettingActivityV3 activity;

    CheckboxToggleListener2(DeviceSettingActivityV3 owner) {
        activity = owner;
    }

    public void onClick(View view) {
        // The checkbox is looked up inside the clicked view, so this listener must be attached to
        // a view that contains R.id.checkbox.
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

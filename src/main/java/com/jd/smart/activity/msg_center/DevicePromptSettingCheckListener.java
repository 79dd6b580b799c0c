/*
 * Saves one prompt setting whenever its checkbox is toggled.
 */
package com.jd.smart.activity.msg_center;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jd.smart.model.pushMsg.IFTTTSetting;

class DevicePromptSettingCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DevicePromptSettingActivity activity;

    DevicePromptSettingCheckListener(DevicePromptSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Each checkbox must carry its IFTTTSetting as its tag. The box is stored on the activity
        // before saveSetting runs, so the save's response can set that box back if the save fails.
        IFTTTSetting setting = (IFTTTSetting) buttonView.getTag();
        activity.checkBox = (CheckBox) buttonView;
        activity.saveSetting(isChecked, setting);

    }
}

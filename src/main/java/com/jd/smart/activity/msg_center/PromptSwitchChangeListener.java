/*
 * Forwards a prompt switch toggle to PromptSettingActivity.updateSetting with the new state, the
 * switch's tag and the switch itself; the tag must be a String or the cast throws.
 */
package com.jd.smart.activity.msg_center;

import android.widget.CompoundButton;

class PromptSwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    final PromptSettingActivity activity;

    PromptSwitchChangeListener(PromptSettingActivity promptSettingActivity) {
        this.activity = promptSettingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.updateSetting(isChecked, (String) compoundButton.getTag(), compoundButton);
    }
}

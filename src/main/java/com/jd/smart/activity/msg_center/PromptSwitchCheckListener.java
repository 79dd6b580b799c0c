/*
 * Forwards a toggle the same way as PromptSwitchChangeListener: updateSetting gets the checked
 * state, the switch's tag cast to String and the switch, so every tag must be a String.
 */
package com.jd.smart.activity.msg_center;

import android.widget.CompoundButton;

class PromptSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PromptSettingActivity activity;

    PromptSwitchCheckListener(PromptSettingActivity promptSettingActivity) {
        this.activity = promptSettingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.activity.updateSetting(isChecked, (String) compoundButton.getTag(), compoundButton);
    }
}

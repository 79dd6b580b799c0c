/*
 * Checkbox listener that switches the Wi-Fi password field between plain text and masked input,
 * based only on the new checked state.
 */
package com.jd.smart.activity.adddevice;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final Step21Activity activity;

    PasswordVisibilityListener(Step21Activity step21Activity) {
        activity = step21Activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // Both branches keep TYPE_CLASS_TEXT and change only the variation flag, so the
            // keyboard class stays the same.
            activity.wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            activity.wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

}

/*
 * Switches the password box between visible and masked text whenever the eye checkbox is toggled.
 */
package com.jd.smart.fragment.addDevice;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	final WifiConfigFragment fragment;

	PasswordVisibilityListener(WifiConfigFragment wifiConfigFragment) {
		this.fragment = wifiConfigFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Posted before the type change, but it runs after this handler returns, so the caret is
		// placed at the end once the new input type has taken effect.
		fragment.passwordInput.post(new CursorToEndRunnable(this));
		if (isChecked) {
			fragment.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			fragment.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
}

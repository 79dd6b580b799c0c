package com.jd.smart.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the login password field: typing a password by hand ends the auto-filled state, so the
 * typed password is what gets sent.
 */
class PasswordWatcher implements TextWatcher {
	final LoginFragment fragment;

	PasswordWatcher(LoginFragment fragment) {
		this.fragment = fragment;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		fragment.autoFilling = false;
	}
}

/*
 * Click listener whose only action is to dismiss the given prompt dialog; the stored fragment is
 * not used by the click.
 */
package com.jd.smart.activity;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	final LoginFragment loginFragment;
	final PromptDialog dialog;

	DismissDialogClickListener(LoginFragment loginFragment, PromptDialog promptDialog) {
		this.loginFragment = loginFragment;
		dialog = promptDialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
	}
}

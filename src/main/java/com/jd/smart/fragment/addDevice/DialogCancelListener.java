/*
 * Click handler for a prompt dialog button. It dismisses the dialog and then finishes the Wi-Fi
 * config fragment's host activity.
 */
package com.jd.smart.fragment.addDevice;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class DialogCancelListener implements View.OnClickListener {
	final WifiConfigFragment fragment;
	final PromptDialog dialog;

	DialogCancelListener(WifiConfigFragment fragment, PromptDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		fragment.getActivity().finish();
	}
}

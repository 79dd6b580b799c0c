/*
 * Click handler that dismisses a prompt dialog shown for a binding fragment, then closes the host
 * through AddDeviceActivity's finishWithAnimation.
 */
package com.jd.smart.fragment.addDevice;

import android.view.View;

import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.adddevice.AddDeviceActivity;

class DialogConfirmListener implements View.OnClickListener {
	final BindingFragment fragment;
	final PromptDialog dialog;

	DialogConfirmListener(BindingFragment fragment, PromptDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The cast on the next line requires the fragment to be hosted by an AddDeviceActivity;
		// any other host throws ClassCastException.
		dialog.dismiss();
		((AddDeviceActivity) fragment.getActivity()).finishWithAnimation();
	}
}

package com.jd.smart.fragment;

import android.view.View;
import android.widget.PopupWindow;

import com.jd.smart.model.UnAddDeviceModel;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.zbar.lib.android.CaptureActivity;

/**
 * Add button of the card home's "device not added yet" popup: closes it and opens the scanner to
 * add the device.
 */
class MainAddDeviceClickListener implements View.OnClickListener {
	final TabMainFragment fragment;
	final UnAddDeviceModel model;
	final PopupWindow popup;

	MainAddDeviceClickListener(TabMainFragment fragment, UnAddDeviceModel model, PopupWindow popup) {
		this.fragment = fragment;
		this.model = model;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
		fragment.exitFullscreen();
		MobJaAgentProxy.onEvent(fragment.activity, "weilian_201607053|16");
		fragment.startActivityIfLoggedIn(fragment.activity, CaptureActivity.class);
	}
}

package com.jd.smart.fragment;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Close button of the card home's "device not added yet" popup: closes it and leaves fullscreen.
 */
class MainDismissPopClickListener implements View.OnClickListener {
	final TabMainFragment fragment;
	final PopupWindow popup;

	MainDismissPopClickListener(TabMainFragment fragment, PopupWindow popup) {
		this.fragment = fragment;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
		fragment.exitFullscreen();
	}
}

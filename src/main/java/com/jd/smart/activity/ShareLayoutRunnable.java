/*
 * Builds and shows the share dialog one second after the share page loads. The dialog is anchored
 * to the web view and uses a description that ShareUrlBuilder reads from that view. It reaches the
 * activity through the web-view client, so that activity and its views must still exist when it
 * runs.
 */
package com.jd.smart.activity;

import android.view.ViewGroup;

import com.jd.smart.R;
import com.jd.smart.utils.ShareUrlBuilder;
import com.jd.smart.utils.bitmap.ShareDialog;

class ShareLayoutRunnable implements Runnable {
	final HealthShareWebViewClient parent;

	ShareLayoutRunnable(HealthShareWebViewClient parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		ViewGroup share_layout = (ViewGroup) parent.activity.findViewById(R.id.share_layout);
		ShareDialog slAlert = new ShareDialog(parent.activity.activity, 20, share_layout);
		slAlert.setAnchorView(parent.activity.webView);
		String healthCardTitle = ShareUrlBuilder.getDescription(parent.activity.webView);
		slAlert.setDescription(healthCardTitle);
		slAlert.show();
	}
	
}

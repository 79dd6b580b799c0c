/*
 * Handles the three notification button broadcasts for the controller. A broadcast is acted on
 * only when its token extra equals the controller's notificationToken; a missing extra compares
 * unequal and is ignored. Stop opens the exit dialog, while the two toggles call toggleVideo and
 * toggleVoice, which need the overlay made by showNotification.
 */
package com.zalnolio.smartsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnolio.smartsdk.utils.NotificationActions;
import com.zalnolio.smartsdk.utils.SdkLog;

class NotificationReceiver extends BroadcastReceiver {
	final CCHelperController controller;

	NotificationReceiver(CCHelperController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!controller.notificationToken.equals(intent
				.getStringExtra(CCHelperController.EXTRA_NOTIFICATION_TOKEN))) {
			return;
		}
		String action = intent.getAction(); // 动作
		if (NotificationActions.ACTION_STOP_CONNECT_NOTIFICATION.equals(action)) {
			SdkLog.debug("ACTION_STOP_CONNECT_NOTIFICATION");
			controller.showExitDialog();
		} else if (NotificationActions.ACTION_TOGGLE_VIDEO_NOTIFICATION.equals(action)) {
			SdkLog.debug("ACTION_TOGGLE_VIDEO_NOTIFICATION");
			controller.toggleVideo();
		} else if (NotificationActions.ACTION_TOGGLE_VOIP_NOTIFICATION.equals(action)) {
			SdkLog.debug("ACTION_TOGGLE_VOIP_NOTIFICATION");
			controller.toggleVoice();
		}
	}
}

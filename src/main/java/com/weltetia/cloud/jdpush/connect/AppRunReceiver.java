/*
 * Receives app-run status broadcasts. It checks for the app-run action and reads the integer
 * "action" extra, which defaults to 0.
 */
package com.weltetia.cloud.jdpush.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收APP运行状态的广播
 *
 */
public class AppRunReceiver extends BroadcastReceiver {

	private AppRunReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weltetia.push.msg.apprun.action".equals(action)) {
			intent.getIntExtra("action", 0);
		}
	}
}

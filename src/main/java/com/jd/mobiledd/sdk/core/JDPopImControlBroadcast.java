/*
 * Receives the "com.jd.pop.im.control" broadcast and maps its integer "command" extra onto the
 * NotificationService handed to the constructor: 1 stops the connection, 2 cancels a pending stop,
 * 3 stores false in a FlagStore named after the SDK, and 4 or any other value only logs.
 * Broadcasts with any other action are ignored.
 */
package com.jd.mobiledd.sdk.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.mobiledd.sdk.utils.FlagStore;
import com.jd.mobiledd.sdk.utils.Logger;

/**
 * 
 * JD Pop Client IM 服务控制广播接收类
 * 
 * Description ：接收控制广播，并根据传入的Intent参数执行对应的服务控制命令。
 * 
 */
public final class JDPopImControlBroadcast extends BroadcastReceiver {
	private final int stopServiceCommand = 1;

	private final int removeStopCommand = 2;
	private final int flagCommand = 3;

	private final int otherCommand = 4;

	private NotificationService service;

	public JDPopImControlBroadcast(
			Service notificationService) {
		// The Service is cast here, so passing any Service that is not a NotificationService
		// throws ClassCastException at construction rather than on a later broadcast.
		this.service = (NotificationService) notificationService;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals("com.jd.pop.im.control")) {
			Logger.e("TAG", "JDPopImControlBroadcast:onReceive->");
			// A missing "command" extra reads as -1 and lands in default, which only logs.
			switch (intent.getIntExtra("command", -1)) {
			case stopServiceCommand:
				Logger.e("TAG", "JDPopImControlBroadcast:onReceive->case STOP_SERVICE:");
				service.stopConnection();
				break;
			case removeStopCommand:
				Logger.e("TAG", "JDPopImControlBroadcast:onReceive->case REMOVE_STOP_SERVICE:");
				service.cancelStopConnection();
				break;
			case flagCommand:
				Logger.e("TAG", "JDPopImControlBroadcast:onReceive->case REMOVE_STOP_SERVICE:");
				// The service itself serves as the Context for the flag store.
				FlagStore store = new FlagStore(this.service, "__COM_JD_POP_IM_SDK__");
				store.put(Boolean.valueOf(false));
				break;
			case otherCommand:
				Logger.e("TAG", "JDPopImControlBroadcast:onReceive->case OTHER_COMMAND_SERVICE:");
				break;
			default:
				Logger.e("TAG", "JDPopImControlBroadcast:onReceive->default:");
				break;
			}
		}
	}
}

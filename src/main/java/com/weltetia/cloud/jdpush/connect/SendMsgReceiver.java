/*
 * Holds one lazily created receiver that, while registered, takes jump-action broadcasts. It hands
 * any non-empty "extra_msg_of_intent" string to the connection manager's dispatch. The connect
 * service registers it on create and unregisters it on destroy.
 */
package com.weltetia.cloud.jdpush.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * 接收应用发送过来的广播
 *
 */
public class SendMsgReceiver extends BroadcastReceiver {

	private static SendMsgReceiver instance = null;

	private SendMsgReceiver() {

	}

	public static SendMsgReceiver getInstance() {
		// Creates the single instance on the first call. Both register and unregister go through
		// it, so they act on the same object.
		if (instance == null) {
			instance = new SendMsgReceiver();
		}

		return instance;
	}

	public static void register(Context context) {// 注册
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.weltetia.push.msg.sendtojmp.action");
		// Only senders holding this permission reach the receiver. The null handler means
		// onReceive runs on the main thread.
		context.registerReceiver(getInstance(), intentFilter,
				"com.weltetia.cloud.push.permission.receiver", null);
	}

	public static void unregister(Context context) {// 解注册
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so each call must follow a matching register.
		context.unregisterReceiver(getInstance());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weltetia.push.msg.sendtojmp.action".equals(action)) {
			String msg = intent.getStringExtra("extra_msg_of_intent");
			if (!TextUtils.isEmpty(msg)) {
				ConnectManager.getInstance().dispatch(context, msg);
			}
		}
	}

}

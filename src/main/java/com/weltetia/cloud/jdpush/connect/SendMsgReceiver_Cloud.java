/*
 * Relays outgoing messages to the cloud connection. One shared receiver listens for a single
 * permission-guarded broadcast action and passes each non-empty message extra to the connection
 * manager's executor as a SendMsgTask.
 */
package com.weltetia.cloud.jdpush.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * 为cloud提供向云端发送命令的途径
 *
 */
public class SendMsgReceiver_Cloud extends BroadcastReceiver {
	private static SendMsgReceiver_Cloud instance;
	
	private SendMsgReceiver_Cloud(){
	}
	/**
	 * Returning one shared instance lets unregister remove exactly the receiver that register
	 * added.
	 */
	public static SendMsgReceiver_Cloud getInstance(){
		if(instance == null){
			instance = new SendMsgReceiver_Cloud();
		}
		return instance;
	}
	public static void register(Context context){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.weltetia.cloud.push.msg.sendtojmp.action");
		// Only senders holding the named permission can deliver this broadcast, and the null
		// handler runs onReceive on the main thread.
		context.registerReceiver(SendMsgReceiver_Cloud.getInstance(), filter,
				"com.weltetia.cloud.push.permission.receiver", null);
	}
	public static void unregister(Context context){
		context.unregisterReceiver(SendMsgReceiver_Cloud.getInstance());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.weltetia.cloud.push.msg.sendtojmp.action".equals(intent
				.getAction())) {
			String msg = intent.getStringExtra("extra_msg_of_intent");
			// Null or empty messages are dropped, and sending runs off the main thread.
			if(!TextUtils.isEmpty(msg)){
				ConnectManager manager = ConnectManager.getInstance();
				manager.executor.execute(new SendMsgTask(manager,context,msg));
			}
		}
	}

	
}

/*
 * Watchdog loop that checks every two seconds whether a pong was recorded in HeartbeatState. On a
 * miss it reconnects through ConnectManager if a network is connected, and otherwise reports a
 * disconnect. It runs until its thread is interrupted.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltetia.cloud.jdpush.connect.ConnectManager;
import com.weltetia.cloud.jdpush.util.PongLogger;

/**
 * 心跳反馈
 * 
 */
public class HeartbeatFeedback implements Runnable {

	/**
	 * context对象
	 */
	private Context context;

	public HeartbeatFeedback(Context context) {
		this.context = context;
	}

	@Override
	public void run() {

		try {
			HeartbeatState.resetPongState();
			// The loop can only end through an interrupt during sleep, which is caught below and
			// makes the method return.
			while (true) {
				Thread.sleep(2000L);
				if (HeartbeatState.isPongReceived()) {
					PongLogger.log("Pong true ");
				} else {
					PongLogger.log("Pong false ");

					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService(context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager
							.getActiveNetworkInfo();
					if (activeNetInfo != null && activeNetInfo.isConnected()) {
						ConnectManager.getInstance().connect(context);
					} else {
						HeartbeatHandler.handleDisconnect(context, false);
					}
				}
				// Clearing the flag each cycle means the next check passes only if a new pong
				// arrives within two seconds.
				HeartbeatState.setPongReceived(false);// 赋值为false
				HeartbeatState.resetPongState();// 重置pong状态
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}

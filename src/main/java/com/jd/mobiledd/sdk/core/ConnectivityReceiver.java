package com.jd.mobiledd.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jd.mobiledd.sdk.utils.Logger2;

/**
 * 监听网络变化的广播接收者，接收Android网络连接状态变化的系统广播
 * 当网络连接时，重新连接主机
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	/** 类名 */
	private final static String TAG = ConnectivityReceiver.class.getSimpleName();
	/**
	 * Only read in onReceive; the service hands itself in when it registers this receiver.
	 */
	private NotificationService notificationService;

	public ConnectivityReceiver() {
	}

	public ConnectivityReceiver(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	/**
	 * Called when the BroadcastReceiver is receiving an Intent broadcast.
	 * 
	 * @param context the Context in which the receiver is running.
	 * @param intent the Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// 获得网络连接服务
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取当前的NetworkInfo
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		// A null active network means no network at all; nothing is reconnected in that case.
		if (info != null) {

			Logger2.info(
					TAG,
					"ConnectivityReceiver->" + "Network Type  = "
							+ info.getTypeName()
							+ "--    Network State = " + info.getState()
							+ "ConnectivityReceiver->"
							+ "Network connected=" + info.isConnected());

			// 网络连接可用
			if (info.isConnected()) {
				// 并重新连接服务器
				ConnectionManager connectionManager = notificationService.getConnectionManager();
				// connect() returns at once when already connected or when no user pin is set, so
				// repeated broadcasts are harmless.
				connectionManager.connect();
			}
		} else {
			// 没有可用的网络连接
			Logger2.warn(TAG, "ConnectivityReceiver->" + "Network unavailable");
		}
	}
}

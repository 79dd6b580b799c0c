/*
 * Runs as a foreground service whose creation starts the push link. It registers the shared
 * outgoing-message receiver, then starts the connection manager. On destroy it unregisters that
 * receiver again.
 */
package com.weltetia.cloud.jdpush;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.weltetia.cloud.jdpush.connect.SendMsgReceiver;
import com.weltetia.cloud.jdpush.connect.ConnectManager;
import com.weltetia.cloud.jdpush.log.PushLog;

/**
 * 保持后台长连的服务
 *
 */
public class JDPushConnectService extends Service {
	
	static final String TAG = JDPushConnectService.class.getSimpleName();
	
	/**
	 * Public static flag that starts as false; nothing in this class changes it.
	 */
	public static boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		PushLog.info(TAG, "start service and begin push connect");

		// Puts the service in the foreground with notification id 1, so it keeps running with a
		// notification attached. FLAG_FOREGROUND_SERVICE marks that notification as belonging to
		// the service.
		Notification notification = new Notification(0, null, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		startForeground(1, notification);


		// The receiver is registered before the connection starts, so it is already listening when
		// the connection manager begins.
		SendMsgReceiver.getInstance().register(this);// 注册发送消息的广播接收器
		ConnectManager.getInstance().start(this);// 开始长连接
	}

	@Override
	public void onDestroy() {
		SendMsgReceiver.getInstance().unregister(this);
		super.onDestroy();
	}

}

/*
 * Hands crash log arrays off to one background HandlerThread so uploads run off the caller's
 * thread. The single static instance is built at class load. Its constructor starts the thread
 * before creating the handler on that thread's Looper, because getLooper only returns a looper
 * once the thread is started. dispatchCrashLogs posts a CrashLogTask for each non-empty array, and
 * the tasks run one at a time in posting order.
 */
package com.ja.analytics.crash;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ja.analytics.util.Logger2;

import org.json.JSONArray;

/**
 * 此类作为异常数据的中转，sdk 接收到异常后，将异常日志转发到此类，然后上传到服务器
 */
public class CrashLogDispatcher {

	public static final String TAG = CrashLogDispatcher.class.getName();
	private static CrashWorkHandler workHandler;
	private static HandlerThread workThread = new HandlerThread(
			"CrashWorkThreadHandler");
	private static CrashLogDispatcher instance = new CrashLogDispatcher();

	CrashLogDispatcher() {

		// 先启动生成的工作线程
		workThread.start();
		workHandler = new CrashWorkHandler(workThread.getLooper());

	}

	public class CrashWorkHandler extends Handler {
		public CrashWorkHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int message_num = msg.what;
		}
	};

	/**
	 * Synchronized on the singleton; a null or zero-length array is dropped without posting
	 * anything to the worker.
	 */
	public synchronized void dispatchCrashLogs(Context context,
			JSONArray ja, int numprocess) {

		Logger2.debug(TAG, "postTaskToMainThread()");

		if (ja != null && ja.length() != 0) {

			Logger2.debug(TAG, "new SendExceptionDataTask(this, context)!!");

			// 启动线程去处理日志发送到服务器
			workHandler.post(new CrashLogTask(context, ja, numprocess));
		}

	}

	public static CrashLogDispatcher getInstance() {
		return instance;
	}

}

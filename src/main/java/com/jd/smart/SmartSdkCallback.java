/*
 * AssistanceListener for the remote-assistance SDK that turns each callback into log lines and
 * short toasts on the application context. It keeps JDApplication.isRunning in step: the stop,
 * progress and error callbacks always clear it, and onStateChanged sets it for status 2, clears it
 * for any status other than 0 and 2, and leaves it alone for 0. onWarning only reports
 * screen-sharing results, and onStart only logs.
 */
package com.jd.smart;

import android.util.Log;
import android.widget.Toast;

import com.zalnolio.smartsdk.AssistanceListener;

public class SmartSdkCallback implements AssistanceListener {

	@Override
	public void onStop() {
		// 停止链接了
		Log.d("smartsdk", "onStopConnect");
		// Shows a "connection stopped" toast, then clears the running flag.
		Toast.makeText(JDApplication.getInstance(), "停止连接！",
				Toast.LENGTH_SHORT).show();
		JDApplication.isRunning = false;
	}

	@Override
	public void onStart() {
		Log.d("smartsdk", "onWaitingProvider");
	}

	@Override
	public void onProgress(int progress) {

		// Any value ends the session: 0 to 6 and 8 show a network-error toast, 7 says the agent
		// disconnected, and other values only log. Example: progress 7 gives the agent toast, a
		// log line and isRunning false.
		switch (progress) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
			Toast.makeText(JDApplication.getInstance(), "网络错误，断开服务",
					Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(JDApplication.getInstance(), "客服已经断开了连接",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		Log.d("smartsdk", "onServerError errorType=" + progress);
		JDApplication.isRunning = false;
	}

	@Override
	public void onError(int errorType) {

		Log.d("assistdebug", "onBrokerError errorType = " + errorType);

		// Values 0 to 7 show a network-error toast and others show nothing; every value is logged
		// under both tags and clears the running flag.
		switch (errorType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			Toast.makeText(JDApplication.getInstance(), "网络错误，断开服务",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		Log.d("smartsdk", "onBrokerError errorType = " + errorType);
		JDApplication.isRunning = false;

	}

	@Override
	public void onStateChanged(int status) {
		Log.d("assistdebug", "onLoginRespond result " + status);
		// Each listed status shows its own message; for example, 1 reports a failed login and 4
		// reports that all agents are busy. Status 2 and unlisted values show nothing.
		switch (status) {
		case 0:
			Toast.makeText(JDApplication.getInstance(), "已经登录",
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(JDApplication.getInstance(), "登录失败",
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(JDApplication.getInstance(), "客服都在忙",
					Toast.LENGTH_SHORT).show();

			break;
		case 5:
			Toast.makeText(JDApplication.getInstance(),
					"登录失败，App没有注册添加", Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Toast.makeText(JDApplication.getInstance(),
					"登录失败，App状态为非启用状态", Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(JDApplication.getInstance(), "等待客服超时",
					Toast.LENGTH_SHORT).show();
			break;
		case 8:
			Toast.makeText(JDApplication.getInstance(), "语音探测超时",
					Toast.LENGTH_SHORT).show();
			break;
		case 17:
			Toast.makeText(JDApplication.getInstance(), "转接登录失败",
					Toast.LENGTH_SHORT).show();
			break;
		case 18:
			Toast.makeText(JDApplication.getInstance(), "指定转接客服不在线",
					Toast.LENGTH_SHORT).show();
			break;
		case 19:
			Toast.makeText(JDApplication.getInstance(), "指定转接客服断线中",
					Toast.LENGTH_SHORT).show();
			break;
		case 20:
			Toast.makeText(JDApplication.getInstance(), "指定转接客服已退出",
					Toast.LENGTH_SHORT).show();
			break;
		case 21:
			Toast.makeText(JDApplication.getInstance(), "指定转接客服忙碌中",
					Toast.LENGTH_SHORT).show();
			break;
		case 22:
			Toast.makeText(JDApplication.getInstance(), "指定转接客服没有响应",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		Log.d("smartsdk", "onLoginRespond result " + status);
		// Example: status 2 sets isRunning true, 0 leaves it as it was, and 1 or 7 clear it.
		if (status == 2) {
			JDApplication.isRunning = true;
		} else if (status != 0) {
			JDApplication.isRunning = false;
		}
	}

	// 这里做屏幕共享的提示信息说明
	@Override
	public void onWarning(int result) {
		Log.d("assistdebug", "onVideoConnectResult result=" + result);
		// Values outside 0 to 3 show nothing, and isRunning is never changed here.
		switch (result) {
		// 0:拒绝屏幕共享，1:屏幕共享成功，2:屏幕共享失败，3:屏幕共享超时
		case 0:
			Toast.makeText(JDApplication.getInstance(), "拒绝屏幕共享",
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(JDApplication.getInstance(), "屏幕共享成功",
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(JDApplication.getInstance(), "屏幕共享失败",
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(JDApplication.getInstance(), "屏幕共享超时",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}

/*
 * Handles broadcast packets that carry a serialized message in the intent extras. An m_auth reply
 * marks the client authorized and stores the storage-service settings and the account id from the
 * reply. It then builds the storage client, syncs server time, requests user info when today's
 * date is not yet recorded for the pin, and starts a new auth request. An m_chat_error with code 5
 * resets status, shows a blocking notice if the app is in front, finishes activities and quits the
 * SDK. Failures inside handling are logged, not rethrown.
 */
package com.jd.mobiledd.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.mobiledd.sdk.config.GlobalConfig;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundManager;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.JSSConfigMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatError;
import com.jd.mobiledd.sdk.network.auth.AuthClient;
import com.jd.mobiledd.sdk.utils.TimeUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReceiveAuthPacketBroadcast extends BroadcastReceiver {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Reused for every request; its pin and aid are overwritten from the foreground settings each
	 * time.
	 */
	AuthClient authClient = new AuthClient();
    private int retryLimit = 12;
    int currentRetry = retryLimit;

    public Handler handler = new AuthHandler(this);
    /**
     * Last context given to onReceive; it is null until the first broadcast.
     */
    Context context;

    final void requestAuth() {
        // Copies the current pin and aid into authClient, attaches a new listener bound to this
        // receiver and sends; exceptions are only logged.
        try {
			ForegroundAppSetting appSetting = ForegroundAppSetting.getInstance();
			authClient.pin = appSetting.pin;
			authClient.aid = appSetting.aid;
			authClient.setListener(new AuthListener(this));
			authClient.request();
        } catch (Exception ex) {
			Log.e("ReceiveAuthPacketBroadcast", "ReceiveAuthPacketBroadcast.requestAuth异常: "
					+ ex.getMessage());
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		Log.d("ReceiveAuthPacketBroadcast", "ReceiveAuthPacketBroadcast.onReceive()...action is="+ action);
		// Only the packet action is handled; any other action is logged and ignored.
		if ("jd.im.sdk.packet.receive".equals(action) && intent != null) {
			Serializable serialObj = intent.getExtras().getSerializable("jd_im_sdk_packet_key");
			// Anything that is not a BaseMessage, including null, is logged as an error.
			if (serialObj instanceof BaseMessage) {
				
				Log.d("ReceiveAuthPacketBroadcast", "ReceiveAuthPacketBroadcast.onReceive mesage is ===="+ ((BaseMessage) serialObj).toString());
				BaseMessage originalMsg = (BaseMessage) serialObj;
				try {
					
					if (originalMsg.type.equals("m_auth")) {
						String s = context.getSharedPreferences(
										"jd_im_sdk_client_preferences",
										Context.MODE_PRIVATE).getString("host", null);
						if (s != null) {
							GlobalConfig.hostUrl = "http://" + s;
						}
						GlobalConfig.isAuthed = true;
						
						// A message of type m_auth that is not a TcpDownAuth fails this cast and
						// is logged by the catch below.
						TcpDownAuth auth = (TcpDownAuth) originalMsg;
						// Timestamp, access key, secret and timeout come from the reply, while the
						// bucket and host names are fixed here; the config is saved, then
						// installed as the in-memory copy.
						JSSConfigMessage config = new JSSConfigMessage();
						config.dateTime = auth.timestamp;
						config.jssAccessKey = auth.body.jssAccessKey;
						config.jssFileBucketName = "files.storage.example";
						config.jssImgBucketName = "files.storage.example";
						config.jssHostName = "files.storage.example";
						config.jssSercretkey = auth.body.jssSercretkey;
						config.jssTimeout = auth.body.jssTimeout;
						config.saveJSSConfig(context);
						ForegroundAppSetting.getInstance().jssConfig = config;
						
						AlertSettingsHelper.update(context,ForegroundAppSetting.getInstance().pin,config.dateTime);
						Log.e("ReceiveAuthPacketBroadcast", "ReceiveAuthPacketBroadcast.onReceive() -> mgAID: "
								+ auth.aid);
						// The reply's account id replaces the in-memory value and is saved for the
						// current pin, and the reply's to field is stored as the pin preference.
						ForegroundAppSetting.getInstance().aid=auth.aid;
						ForegroundAppSetting.getInstance().getDbHelper().saveAid(ForegroundAppSetting.getInstance().pin, auth.aid);
						SharedPreferences.Editor editor = context.getSharedPreferences("jd_im_sdk_client_preferences",Context.MODE_PRIVATE).edit();
						editor.putString("pin", auth.to);
						editor.commit();

						com.jd.jss.sdk.service.a.a.a().a(context,
								config.jssHostName, config.jssTimeout);

						com.jd.jss.sdk.b.a clientConfig = new com.jd.jss.sdk.b.a(
								config.jssAccessKey, config.jssSercretkey);

						// The client built from the reply's access key and secret is kept on the
						// foreground settings for later use.
						com.jd.jss.sdk.service.impl.rest.httpclient.a jssHttpClient = new com.jd.jss.sdk.service.impl.rest.httpclient.a(
								clientConfig);
						ForegroundAppSetting.getInstance().jssService = jssHttpClient;

						TimeUtil.updateServerTime(config.dateTime);

						String pin = ForegroundAppSetting.peekInstance().pin;
						SharedPreferences preferences = context
								.getSharedPreferences(
										"jd_im_sdk_client_preferences",
										Context.MODE_PRIVATE);
						
						String dateNow = dateFormat.format(new Date(
								System.currentTimeMillis()));
						// The key is per pin, so each account tracks its own date; with no date
						// stored, the default never equals today and user info is requested.
						String userCInfoTime = preferences.getString(
								"USER_C_INFO_TIME" + pin, "");

						// 每天只请求一次用户信息
						if (!userCInfoTime.equals(dateNow)) {
							// The date is saved after sending, so later auths that day skip the
							// request; this depends on TimeUtil.getCurrentDate producing the same
							// text as dateFormat.
							ForegroundAppSetting.getInstance().getServiceManager()
									.send(MessageFactory
											.createTcpUpGetUserInfo(ForegroundAppSetting.getInstance().pin));

							// 保存请求用户信息的日期
							String savePin = ForegroundAppSetting.getInstance().pin;
							String saveDate = TimeUtil.getCurrentDate();
							SharedPreferences.Editor saveEditor = context
									.getSharedPreferences(
											"jd_im_sdk_client_preferences",
											Context.MODE_PRIVATE).edit();
							saveEditor.putString("USER_C_INFO_TIME" + savePin,
									saveDate);
							saveEditor.commit();
						}
						// Runs after every setup step above, and requestAuth then sends a fresh
						// auth request.
						ForegroundManager.getInstance().init(context);
						requestAuth();
						Log.w("ReceiveAuthPacketBroadcast", "ReceiveAuthPacketBroadcast.onReceive(), m_auth:"
								+ originalMsg);
					} else if (originalMsg.type
							.equals("m_auth")) {
						Log.i("ReceiveAuthPacketBroadcast", "ReceiveAuthPacketBroadcast, 登录失败: ");
					} else if (originalMsg.type.equals("m_chat_error")) {
						List<Activity> activitys = JdImSdkWrapper.getInst()
								.getActivitys();
						int activityCount = activitys.size();
						// The last tracked activity, or null when the list is empty, becomes the
						// owner of the notice dialog.
						final Activity baseActivity = activityCount > 0 ? activitys.get(activityCount - 1) : null;
						TcpDownChatError tcpDownChatError = (TcpDownChatError) originalMsg;
						if(tcpDownChatError != null) {
							Log.i("ReceiveAuthPacketBroadcast", "ReceiveAuthPacketBroadcast.onReceive(),服务返回ChatError失败的消息: " + tcpDownChatError);

							// 账号在异地登录被踢下线
							if (tcpDownChatError.body.code == 5) {
								// peekInstance may return null, so the settings are reset to ready
								// only if they exist.
								if (ForegroundAppSetting.peekInstance() != null) {
									ForegroundAppSetting.peekInstance().setStatusReady();
								}

								// The app counts as in front when the top activity of the first
								// running task belongs to this package.
								ActivityManager manager = (ActivityManager) context
										.getSystemService(Context.ACTIVITY_SERVICE);
								List<ActivityManager.RunningTaskInfo> runningTaskList = manager
										.getRunningTasks(1);
								boolean isForeGroud = ((runningTaskList.size() > 0) && (context
										.getPackageName().equals(runningTaskList
												.get(0).topActivity
												.getPackageName()))) ? true
										: false;

								// The dialog needs both a foreground app and an activity to attach
								// to; otherwise activities are finished at once.
								if (isForeGroud && baseActivity != null) {
									final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
											baseActivity);
									TextView tv = new TextView(baseActivity);
									tv.setText("您的账号已在异地登录");
									tv.setPadding(10, 10, 10, 10);
									tv.setGravity(Gravity.CENTER);
									tv.setTextColor(Color.WHITE);
									tv.setTextSize(20);

									alertDialog.setCustomTitle(tv);
									alertDialog.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													JdImSdkWrapper.getInst()
															.finishActivitys();
												}
											});

									AlertDialog dialog = alertDialog.create();
									// Not cancelable, so only the OK button, which finishes all
									// tracked activities, closes it.
									dialog.setCancelable(false);
									dialog.show();
								} else {
									JdImSdkWrapper.getInst()
											.finishActivitys();
								}
								// Runs straight after the dialog is shown, not when OK is pressed,
								// so the SDK quits while the dialog is still up.
								JdImSdkWrapper.quitForKickOut();
							}
						}
					}
				} catch (Exception e) {
					// Any failure in the branches above, including a failed cast, is logged by its
					// message only.
					Log.e("ReceiveAuthPacketBroadcast", "ReceiveAuthPacketBroadcast.onReceive异常: "
							+ e.getMessage());
				}
			} else {
				Log.e("ReceiveAuthPacketBroadcast", "ReceiveAuthPacketBroadcast.onReceive mesage is error : "
								+ serialObj);
			}
		}
	}
}

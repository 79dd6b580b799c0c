/*
 * Drives one remote assistance session from a process-wide singleton: init registers the
 * notification broadcast receiver and fetches the wake lock and notification manager, then
 * startConnect asks BrokerManager for a server. ConnectListener hands the returned server bean
 * through ServiceHandler to startConnectServer, which validates its IP and connects
 * ServerConnector. The controller owns the ongoing notification and the FloatView overlay, whose
 * buttons and broadcasts come back into toggleVideo, toggleVoice and showExitDialog. init must run
 * before startConnect or showNotification, and stopService tears every part down again.
 */
package com.zalnolio.smartsdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.zalnolio.cloudcc.activity.DialogActivity;
import com.zalnolio.cloudcc.activity.DialogManager;
import com.zalnolio.cloudcc.activity.DialogStatusListener;
import com.zalnolio.smartsdk.audio.AudioEngine;
import com.zalnolio.smartsdk.bean.BrokerReceiveServerBean;
import com.zalnolio.smartsdk.broker.BrokerManager;
import com.zalnolio.smartsdk.broker.BrokerReceiveListener;
import com.zalnolio.smartsdk.camera.CameraPreviewManager;
import com.zalnolio.smartsdk.capture.VideoSessionManager;
import com.zalnolio.smartsdk.connect.ServerConnector;
import com.zalnolio.smartsdk.connect.SignalCallback;
import com.zalnolio.smartsdk.connect.StatusListener;
import com.zalnolio.smartsdk.utils.CChelperToolUtil;
import com.zalnolio.smartsdk.utils.DeviceInfo;
import com.zalnolio.smartsdk.utils.DeviceInfo2;
import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.NotificationActions;
import com.zalnolio.smartsdk.utils.ToastUtils;

import java.security.SecureRandom;
import java.util.Map;

/**
 * 外部应用 CCHeperController 连接控制器类. <br>
 * 
 */
public class CCHelperController {
	
	/**
	 * One fixed id is used for notify and cancel, so each update replaces the single ongoing
	 * notification instead of adding another.
	 */
	private static final int notificationId = CCHelperController.class
			.hashCode();
	/** 通知栏广播附带的令牌参数名 */
	static final String EXTRA_NOTIFICATION_TOKEN = "cc_notification_token";
	/** 通知栏广播令牌，仅本进程发出的通知栏意图携带 */
	final String notificationToken = Long.toHexString(new SecureRandom().nextLong())
			+ Long.toHexString(new SecureRandom().nextLong());
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static CCHelperController instance;
	Logger logger;
	private final int timeout = 10;

	/**
	 * Application context set by init; it is null before init and after release, and most methods
	 * need it.
	 */
	Context context;
	FloatView floatView;
	AssistanceStateListener listener;
	/**
	 * The ServiceHandler is built in the constructor, so its messages run on the looper of the
	 * thread that first called getInstance.
	 */
	Handler handler;
	/** 录音引擎 **/
	AudioEngine audioEngine;
	boolean switchingProvider;// 是否正在切换客服
	String workNumber;// 工号
	String providerId;// 客服ID
	/**
	 * Stored by startConnectServer only after the address passes validation, and handed to
	 * VideoSessionManager by startVideo.
	 */
	String serverIp;// 服务器ip
	private boolean videoPaused;
	private boolean voipPaused;
	private boolean reconnecting;
	private PowerManager.WakeLock wakeLock;
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Extra routing parameters from startConnect, forwarded on every startConnectServer call,
	 * including a provider switch.
	 */
	private Map<String, String> extraParams;
	/** 服务器信息 */
	private BrokerReceiveServerBean serverBean;

	private CCHelperController() {
		logger = Logger.getInstance();
		switchingProvider = false;
		videoPaused = false;
		voipPaused = false;
		reconnecting = false;
		handler = new ServiceHandler(this);
	}

	/**
	 * The synchronized block makes concurrent first calls share one instance.
	 */
	public static CCHelperController getInstance() {
		synchronized (CCHelperController.class) {
			if (instance == null) {
				instance = new CCHelperController();
			}
			return instance;
		}
	}

	/**
	 * Each callback object is built once per controller and keeps a reference to it; it is only
	 * registered with its manager when the matching step starts.
	 */
	private BrokerReceiveListener connectCallback = new ConnectListener(this);

	private SignalCallback serverCallback = new EngineEventRelay(this);

	private DialogStatusListener dialogListener = new DialogCallbackAdapter(this);

	private CameraPreviewManager.PreviewListener cameraCallback = new MediaEventListener(this);

	private AudioEngine.Listener audioCallback = new RtcEventListener(this);

	private StatusListener videoCallback = new GraphicEventListener(this);

	/**
	 * 停止事件监听器. <br>
	 * 
	 */
	private View.OnClickListener stopClickListener = new StopClickListener(this);

	/**
	 * 开启关闭麦克风事件监听器. <br>
	 * 
	 */
	private View.OnClickListener voiceClickListener = new VoiceClickListener(this);

	/**
	 * 开启关闭视频事件监听器. <br>
	 * 
	 */
	private View.OnClickListener videoClickListener = new VideoClickListener(this);

	/** 悬浮窗广播接收器 */
	private BroadcastReceiver notificationReceiver = new NotificationReceiver(
			this);

	/**
	 * 设置应用上下文 要在开始连接之前调用<br>
	 * 
	 * @param appContext
	 *            应用上下文、Activity，不能为空
	 */
	public void init(Context appContext) {
		// A null argument leaves the controller uninitialised and only logs.
		if (appContext == null) {
			logger.ee("init failed: application context is null");
			return;
		}
		// The application context is kept because this singleton outlives any Activity passed in.
		context = appContext.getApplicationContext();
		// Needs context set first, since the receiver, wake lock and notification manager all come
		// from it.
		registerReceivers();
	}

	/**
	 * 销毁
	 */
	public void release() {
		if (notificationReceiver != null) {
			context.unregisterReceiver(notificationReceiver);
		}
		// Listeners are detached before teardown so no manager calls back into the controller
		// while it shuts down.
		BrokerManager.getInstance().setListener(null);
		VideoSessionManager.getInstance().setListener(null);
		ServerConnector.getInstance().setListener(null);
		// stopService still reads context, so it must run before context is cleared.
		stopService();
		listener = null;
		context = null;
	}

	/**
	 * 设置服务状态监听器. <br>
	 * 
	 * @param serviceListener
	 *            监听器
	 */
	public void setListener(AssistanceStateListener serviceListener) {
		// Setting the same listener again is a no-op.
		if (this.listener == serviceListener) {
			return;
		}
		listener = serviceListener;
	}

	/**
	 * 启动服务 开始连接、注册、视频通话<br>
	 * 
	 * @param brokerIp
	 *            Broker服务器ip，例如：203.0.113.58
	 * @param brokerPort
	 *            Broker端口，例如：9006或者80
	 * @param workNumber
	 *            接诊工号
	 * @param params
	 *            指定座席和技能组(可为空)：
	 *            "{"BindSkillGroup":"true","AssignedAgent":"agent3"}"
	 */
	public void startConnect(String brokerIp, int brokerPort, String workNumber, Map<String, String> params) {
		// resetState clears workNumber, so the new values are stored after it.
		this.resetState();
		this.workNumber = workNumber;
		this.extraParams = params;
		logger.d("startConnect brokerIp=" + brokerIp + " brokerPort="
				+ brokerPort + ", mWorkNumber=" + this.workNumber);
		ServerConnector.getInstance().showProgressDialog(true, 0);
		// The broker listener is set before connect so the first status and server callbacks reach
		// ConnectListener.
		BrokerManager.getInstance().setListener(connectCallback);
		BrokerManager.getInstance().connect(brokerIp, brokerPort);
	}


	/**
	 * 是否静音 <br>
	 * 
	 * @param isMute
	 *            true为静音 false为不静音
	 */
	public void setMicMuted(boolean isMute) {
		ServerConnector.getInstance().setMicMuted(isMute);
	}

	/**
	 * 设置扬声器声音是否打开<br>
	 * 
	 * @param isOpen
	 *            true:打开扬声器 false：关闭扬声器
	 */
	public void setSpeakerEnabled(boolean isOpen) {
		ServerConnector.getInstance().setAudioEnabled(isOpen);
	}

	/**
	 * 停止服务 <br>
	 */
	public void stopService() {
		logger.d("devuser","stop cchelper controller");
		// Cancels the notification and drops the wake lock; because the lock is not reference
		// counted, one release undoes every acquire made by showNotification.
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
			if(wakeLock != null){
				wakeLock.release();
			}
		}
		WindowManager windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		// removeView throws when the overlay was never added; the exception is caught so teardown
		// goes on, and floatView is cleared only after a successful removal.
		try {
			windowManager.removeView(floatView);
			floatView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (audioEngine != null) {
			audioEngine.release();
			audioEngine = null;
		}
		// Closes any switch progress dialog and clears the session flags before the camera,
		// broker, video and server managers are released.
		dismissSwitchProgress();
		resetState();
		CameraPreviewManager.getInstance().stopPreview(context);
		BrokerManager.getInstance().releaseAll();
		VideoSessionManager.getInstance().stop();
		ServerConnector.getInstance().release();
	}

	/**
	 * 切换桌面共享. <br>
	 * 
	 * @param paused
	 */
	public void toggleDesktopShare(boolean paused) {
		// paused pauses whichever source is live, the camera preview if it is running and the
		// screen session otherwise, and false resumes that same source; the server dialog and mute
		// flags follow paused.
		boolean previewing = CameraPreviewManager.getInstance().isPreviewing();
		logger.d("toggleDesktopShared paused = " + paused + ", isPreviewing= "
				+ previewing);
		ServerConnector.getInstance().setDialogActive(paused);
		ServerConnector.getInstance().setMuted(paused);
		if (paused) {
			if (previewing) {
				CameraPreviewManager.getInstance().pause();
			} else {
				VideoSessionManager.getInstance().pause();
			}
		} else {
			if (previewing) {
				CameraPreviewManager.getInstance().resume();
			} else {
				VideoSessionManager.getInstance().resume();
			}
		}
	}

	public void reconnect() {
		ServerConnector.getInstance().pauseMedia();
	}

	final void switchProvider() {
		// Reconnects to the last validated server with the switch flag set and the stored
		// providerId, showing the progress dialog meanwhile.
		switchingProvider = true;
		showSwitchProgress(true);
		startConnectServer(serverBean, switchingProvider, providerId);
	}
	
	/**
	 * 打开相机
	 */
	void openCamera(final int cameraID) {
		// Opening the camera, starting its preview and resizing the video session must all
		// succeed; on success the screen session is paused and ServerConnector gets result 1, and
		// any failure reports result 2.
		boolean isphoto = CameraPreviewManager.getInstance().openCamera(
				cameraID);
		logger.d("open camera result is " + isphoto);
		if (isphoto) {
			boolean ispreview = CameraPreviewManager.getInstance()
					.startPreview(context, cameraCallback);
			// A failed preview goes through onCameraFailed and returns, so the screen session
			// resumes and result 2 is reported once.
			if (!ispreview) {
				onCameraFailed();
				return;
			} else {
				VideoSessionManager.getInstance().pause();
			}
		}

		if (isphoto) {
			Point point = DeviceInfo.getScreenSize(context);
			// A preview size matching the screen is required before the video session is resized
			// to it.
			if (CameraPreviewManager.getInstance()
					.getPreviewSize(point.x, point.y) != null) {
				boolean isResize = VideoSessionManager.getInstance()
						.requestResize(point.y, point.x);
				if (!isResize) {
					onCameraFailed();
				} else {
					ServerConnector.getInstance().setCameraResult(1);
				}
			} else {
				onCameraFailed();
			}
		} else {
			// When the camera cannot be opened no preview was started, so only result 2 is
			// reported.
			ServerConnector.getInstance().setCameraResult(2);
		}
	}
	
	/**
	 * 开始视频
	 * 
	 * @param screenScale
	 *            屏幕缩放比
	 * @param maxSize
	 *            最大尺寸
	 */
	final void startVideo(int screenScale, int maxSize) {
		logger.d("CCHelperService startVideo scale=" + screenScale + " maxSize=" + maxSize);
		// The video listener is set before starting so the first events reach
		// GraphicEventListener; serverIp must already have been stored by startConnectServer.
		VideoSessionManager.getInstance().setListener(videoCallback);
		VideoSessionManager.getInstance().startVideo(serverIp, screenScale, maxSize);
	}
	
	/**
	 * 连接服务器.
	 * 
	 * @param serverBean
	 *            服务器信息
	 */
	final void startConnectServer(BrokerReceiveServerBean serverBean, boolean switchingProvider, String providerId) {
		// A null bean is ignored silently; an empty or non-IPv4 address reports code 4 to the
		// listener and leaves the previous serverBean and serverIp untouched.
		if(serverBean == null){
			return;
		}else if(TextUtils.isEmpty(serverBean.getServerIp())){
			logger.e("serverIp is empty!");
			if(listener != null){
				listener.onCode(4);
			}
			return;
		}else if(!new DeviceInfo2().isValidIpv4(serverBean.getServerIp())){
			logger.e("serverIp is invalid!");
			if(listener != null){
				listener.onCode(4);
			}
			return;
		}
		// Stored only after validation, so switchProvider reuses a server that passed these
		// checks.
		this.serverBean = serverBean;
		String localIP = serverBean.getServerIp();
		serverIp = localIP;
		int localTcpPort = serverBean.getTcpPort();
		logger.d("startConnectServer serverIp=" + localIP + ", port = " + localTcpPort +
				", isSwitchProvider = " + switchingProvider + ", providerId="+providerId);
		
		// EngineEventRelay is registered before the connection starts so no server signal is
		// missed.
		ServerConnector.getInstance().setListener(serverCallback);
		ServerConnector.getInstance().startConnectServer(serverBean,
				switchingProvider, providerId, extraParams);
	}
	
	final void onServerDisconnected() {
		VideoSessionManager.getInstance().stop();		
		if(listener != null){
			listener.onCode(6);
		}
	}
	
	final void startAudio() {
		// Each call builds a fresh engine; this field is the one setVoiceEnabled and stopService
		// act on.
		audioEngine = new AudioEngine(context, audioCallback);
		audioEngine.start(false, 0, "OPUS", true, false);
	}
	
	/**
	 * 通知栏显示.
	 */

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	final void showNotification() {
		// The notification layout gets three buttons, each sending a package-scoped broadcast that
		// carries notificationToken so NotificationReceiver accepts it.
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				CChelperToolUtil.getResourceIdByType(context, "cc_control_notification", "layout"));
		Intent stopIntent = new Intent(
				NotificationActions.ACTION_STOP_CONNECT_NOTIFICATION);
		stopIntent.setPackage(context.getPackageName());
		stopIntent.putExtra(EXTRA_NOTIFICATION_TOKEN, notificationToken);
		// All three PendingIntents use request code 0 but distinct actions, so they stay separate;
		// FLAG_UPDATE_CURRENT refreshes the token extra on an existing one.
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context,
				0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(CChelperToolUtil.getResourceIdByType(
				context, "cc_disconnect_button", "id"), stopPendingIntent);
		// 默认视频按钮不可用
		contentView
				.setImageViewResource(
						CChelperToolUtil.getResourceIdByType(context, "cc_video_toggle_button", "id"),
						CChelperToolUtil.getResourceIdByType(context, "cc_notice_video_unable", "drawable"));
		// The video button starts disabled until setVideoToggleEnabled or updateVideoNotice
		// enables it.
		contentView.setBoolean(CChelperToolUtil.getResourceIdByType(context, "cc_video_toggle_button", "id"),
				"setEnabled", false);

		Intent toggleVideoIntent = new Intent(
				NotificationActions.ACTION_TOGGLE_VIDEO_NOTIFICATION);
		toggleVideoIntent.setPackage(context.getPackageName());
		toggleVideoIntent.putExtra(EXTRA_NOTIFICATION_TOKEN, notificationToken);
		PendingIntent toggleVideoPendingIntent = PendingIntent.getBroadcast(
				context, 0, toggleVideoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(CChelperToolUtil.getResourceIdByType(
				context, "cc_video_toggle_button", "id"), toggleVideoPendingIntent);

		Intent toggleVoipIntent = new Intent(
				NotificationActions.ACTION_TOGGLE_VOIP_NOTIFICATION);
		toggleVoipIntent.setPackage(context.getPackageName());
		toggleVoipIntent.putExtra(EXTRA_NOTIFICATION_TOKEN, notificationToken);
		PendingIntent toggleVoipPendingIntent = PendingIntent.getBroadcast(
				context, 0, toggleVoipIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(CChelperToolUtil.getResourceIdByType(
				context, "cc_voip_toggle_button", "id"), toggleVoipPendingIntent);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContent(contentView)
				.setSmallIcon(CChelperToolUtil.getResourceIdByType(context, "cc_logo", "drawable"))
				.setOngoing(true)
				.setAutoCancel(true)
				.setTicker(
						context.getText(CChelperToolUtil.getResourceIdByType(
								context, "cc_float_view_text", "string")));

		// The built notification is kept so later toggles can edit its contentView and re-notify
		// under the same id.
		notification = builder.build();
		notificationManager.notify(notificationId, notification);
		// Held until stopService; FULL_WAKE_LOCK keeps the screen on during the session.
		if (wakeLock != null) {
			wakeLock.acquire();
		}

		// The overlay is made once and reused across notifications, keeping its paused flags.
		if (floatView == null) {
			floatView = new FloatView(context);
			floatView.setStopOnClickListener(stopClickListener);
			floatView.setVoiceToggleOnClickListener(voiceClickListener);
			floatView.setVideoToggleOnClickListener(videoClickListener);
		}

		// The provider label fills the format string with the work number from ServerConnector.
		floatView.setProvider(String.format(context.getString(CChelperToolUtil.getResourceIdByType(context, "cc_provider_service", "string")),
				ServerConnector.getInstance().getWorkNumber()));
		WindowManager windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		// A failure to add the overlay is printed and swallowed, so the notification stays up
		// without it.
		try {
			windowManager.addView(floatView,
					floatView.getWindowManagerLayoutParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置悬浮窗及通知栏视频按钮是否可用. <br>
	 * 
	 * @param enabled
	 *            true:可用 false:不可用
	 */
	final void setVideoToggleEnabled(boolean enabled) {
		// Enabling also swaps in the pause icon on the notification; disabling leaves the icon as
		// it is.
		if (floatView != null) {
			floatView.setVideoToggleButtonEnabled(enabled);
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null && notification != null) {
			RemoteViews remoteViews = notification.contentView;
			if (remoteViews != null) {
				remoteViews.setBoolean(
						CChelperToolUtil.getResourceIdByType(context, "cc_video_toggle_button", "id"),
						"setEnabled", enabled);
				if (enabled) {
					remoteViews
							.setImageViewResource(
									CChelperToolUtil.getResourceIdByType(context, "cc_video_toggle_button", "id"),
									CChelperToolUtil.getResourceIdByType(context, "cc_notice_video_pause", "drawable"));
				}
				manager.notify(notificationId, notification);
			}
		}
	}
	
	/**
	 * Stops the preview and reports camera result 2 to the server.
	 */
	private void onCameraFailed() {
		CameraPreviewManager.getInstance().stopPreview(context);
		ServerConnector.getInstance().setCameraResult(2);
		// The screen is sent again, unless the user paused it.
		if (floatView == null || !floatView.isVideoPaused()) {
			VideoSessionManager.getInstance().resume();
		}
	}
	
	void updateVideoNotice(short state) {
		// State 1 enables the notification's video button with the play icon; any other state
		// stops the screen session; the listener receives the state either way.
		if (state != 1) {
			VideoSessionManager.getInstance().stop();
		} else if (notification != null) {
			RemoteViews remoteViews = notification.contentView;
			if (remoteViews != null) {
				remoteViews
						.setImageViewResource(
								CChelperToolUtil.getResourceIdByType(context, "cc_video_toggle_button", "id"),
								CChelperToolUtil.getResourceIdByType(context, "cc_notice_video_play", "drawable"));
				remoteViews.setBoolean(
						CChelperToolUtil.getResourceIdByType(context, "cc_video_toggle_button", "id"),
						"setEnabled", true);
			}
			if (notificationManager != null) {
				notificationManager.notify(notificationId, notification);
			}
		}
		if (listener != null) {
			listener.onMessage(state);
		}
	}
	
	/**
	 * Called on each new connection and on stop; the work number becomes an empty string, not
	 * null.
	 */
	private void resetState() {
		switchingProvider = false;
		videoPaused = false;
		reconnecting = false;
		voipPaused = false;
		workNumber = "";
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void showExitDialog() {
		// Without a context no dialog can be started.
		if (context == null) {
			return;
		}
		// Any exit dialog already open is closed by broadcast first, then dialogListener is
		// registered for the Exit type before DialogActivity is launched.
		dismissExitDialog();
		DialogManager.getInstance().addInterface(
				DialogManager.Exit, dialogListener);
		Intent intent = new Intent();
		// NEW_TASK is required because context is the application context, not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DialogActivity.class);
		Bundle dialogBundle = new Bundle();
		dialogBundle.putInt("type",
				DialogManager.Exit);
		intent.putExtras(dialogBundle);
		context.startActivity(intent);
	}

	private void dismissExitDialog() {
		if (context != null) {
			Intent intent = new Intent(DialogManager.ExitCancel);
			context.sendBroadcast(intent);
		}
	}

	final void showSwitchProgress(boolean show) {
		logger.d(" showSwitchProgressDialog show =" + show);
		// Always dismisses first, so false only closes the dialog and true replaces any open one.
		dismissSwitchProgress();
		if (show) {
			showSwitchDialog();
		}
	}

	private void showSwitchDialog() {
		if (context != null) {
			DialogManager.getInstance().addInterface(
					DialogManager.SwitchProgress, dialogListener);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, DialogActivity.class);
			Bundle dialogBundle = new Bundle();
			dialogBundle.putInt("type",
					DialogManager.SwitchProgress);
			intent.putExtras(dialogBundle);
			context.startActivity(intent);
		}
	}

	private void dismissSwitchProgress() {
		if (context != null) {
			Intent intent = new Intent(DialogManager.SwitchProgressCancel);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 注册服务相关的广播 <br>
	 * 
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(NotificationActions.ACTION_STOP_CONNECT_NOTIFICATION);
		filter.addAction(NotificationActions.ACTION_TOGGLE_VIDEO_NOTIFICATION);
		filter.addAction(NotificationActions.ACTION_TOGGLE_VOIP_NOTIFICATION);
		// The receiver accepts only the three notification actions; the token check happens in
		// NotificationReceiver.
		context.registerReceiver(notificationReceiver, filter);
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass()
				.getName());
		// Not reference counted, so repeated acquires in showNotification are all undone by one
		// release in stopService.
		wakeLock.setReferenceCounted(false);
		// Fetched here, so showNotification needs init to have run.
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 切换视频暂停状态，并更新悬浮窗与通知栏 <br>
	 */
	final void toggleVideo() {
		// Flips the overlay's paused flag first, and the notification icon, the desktop share
		// state and the toast all read the new value; floatView must already exist, so this needs
		// showNotification. Example: from running, paused becomes true, the icon becomes the pause
		// drawable, toggleDesktopShare(true) pauses the live source and the pause toast shows.
		floatView.setVideoToggleButtonState(!floatView.isVideoPaused());
		if (notificationManager != null) {
			if (notification != null) {
				RemoteViews remoteViews = notification.contentView;
				if (remoteViews != null) {
					remoteViews
							.setImageViewResource(
									CChelperToolUtil.getResourceIdByType(context, "cc_video_toggle_button", "id"),
									floatView.isVideoPaused() ? CChelperToolUtil
											.getResourceIdByType(context, "cc_notice_video_pause", "drawable")
											: CChelperToolUtil.getResourceIdByType(context, "cc_notice_video_play", "drawable"));
					notificationManager.notify(notificationId, notification);
				}
			}
		}
		toggleDesktopShare(floatView.isVideoPaused());
		ToastUtils
				.showToast(
						context,
						floatView.isVideoPaused() ? CChelperToolUtil
								.getResourceIdByType(context, "cc_video_pause", "string")
								: CChelperToolUtil.getResourceIdByType(context, "cc_video_resume", "string"));
	}

	/**
	 * 开启或关闭麦克风(描述状态) <br>
	 */
	final void toggleVoice() {
		// Same order as toggleVideo: flip the overlay flag, redraw the notification icon from it,
		// then apply it to the microphone and show a toast. Example: from voice on, paused becomes
		// true, the icon turns to the audio-off drawable and the turn-off toast shows.
		floatView.setVoiceToggleButtonState(!floatView.isVoicePaused());
		if (notificationManager != null) {
			if (notification != null) {
				RemoteViews remoteViews = notification.contentView;
				if (remoteViews != null) {
					remoteViews
							.setImageViewResource(
									CChelperToolUtil.getResourceIdByType(context, "cc_voip_toggle_button", "id"),
									floatView.isVoicePaused() ? CChelperToolUtil
											.getResourceIdByType(context, "cc_notice_audio_off", "drawable")
											: CChelperToolUtil
													.getResourceIdByType(context, "cc_notice_audio_on", "drawable"));
					notificationManager.notify(notificationId, notification);
				}
			}
		}
		// The argument is true when voice is not paused; setVoiceEnabled hands that value straight
		// to AudioEngine.setMicrophoneEnabled.
		setVoiceEnabled(!floatView.isVoicePaused());
		ToastUtils
				.showToast(
						context,
						!floatView.isVoicePaused() ? CChelperToolUtil
								.getResourceIdByType(context, "cc_turn_on", "string")
								: CChelperToolUtil.getResourceIdByType(context, "cc_turn_off", "string"));
	}

	/**
	 * 设置麦克风开关 <br>
	 * 
	 * @param enabled
	 *            true打开麦克风 false关闭麦克风
	 */
	public void setVoiceEnabled(boolean enabled) {
		// A no-op until startAudio has created the engine.
		if (audioEngine != null) {
			audioEngine.setMicrophoneEnabled(enabled);
		}
	}
}

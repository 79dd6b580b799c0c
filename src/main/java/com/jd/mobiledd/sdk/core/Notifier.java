/*
 * Posts and removes a single chat notification that opens ActivityChatList. A lazily created
 * singleton keeps the application context and the NotificationManager. showNotification creates
 * the channel chat on each call, parses the time text as yyyy-MM-dd HH:mm:ss for the notification
 * time and wakes the screen. It posts under id 1028, so each call replaces the previous
 * notification, and cancelNotification removes it by the same id.
 */
package com.jd.mobiledd.sdk.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatList;
import com.jd.mobiledd.sdk.utils.AppStateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 通知栏通知
 */
public class Notifier {
	private Context context;
	private NotificationManager notificationManager;

	public static Notifier instance;

	public static final class NotificationInfo {
		public int category;
		public String title;
		public String content;
		public String time;
		public String extra;
	}

	public Notifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static Notifier getInstance() {
		if (instance == null) {
			synchronized (Notifier.class) {
				if (instance == null) {
					// Built from the application context, so the singleton does not keep an
					// Activity alive.
					instance = new Notifier(JdImSdkWrapper.getContext().getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * @param type    标题
	 * @param content 内容
	 * @param time    时间
	 */
	public final void showNotification(String type,String content,String time) {
		Log.d("Notifier","notify()...");
		this.notificationManager.createNotificationChannel(new NotificationChannel("chat", "chat", NotificationManager.IMPORTANCE_DEFAULT));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "chat");

		try {
			// If the text does not match the pattern, the ParseException is printed and the
			// builder keeps its default time.
			builder.setWhen(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this.context, ActivityChatList.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls;
		// FLAG_IMMUTABLE stops whoever fires it from changing the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = builder.setDefaults(Notification.DEFAULT_LIGHTS)
				.setAutoCancel(true)
				.setContentTitle(type)
				.setContentText(content)
				.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.jd_dongdong_sdk_notify))
				.setSmallIcon(R.drawable.jd_dongdong_sdk_notify_small24)
				.setTicker(content)
				.setContentIntent(pendingIntent)
				.build();

		AppStateUtils.wakeUpScreen();
		AppStateUtils.checkAppState();

		this.notificationManager.notify(1028, notification);
	}

	/**
	 * 取消通知
	 */
	public final void cancelNotification() {
		this.notificationManager.cancel(1028);
	}
}

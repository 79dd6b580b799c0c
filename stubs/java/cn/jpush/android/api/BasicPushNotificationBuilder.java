/*
 * Stand-in for the JPush SDK's BasicPushNotificationBuilder (cn.jpush.android.api), which no
 * registry serves: it only holds the notification settings the app sets on it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    /** Notification.DEFAULT_* flags (sound, vibration) for pushed notifications. */
    public int notificationDefaults;
    final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }
}

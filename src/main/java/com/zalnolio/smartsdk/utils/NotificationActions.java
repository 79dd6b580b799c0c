/*
 * Action name strings, each suffixed with this class's hash code, which is an identity hash and so
 * may differ between process runs.
 */
package com.zalnolio.smartsdk.utils;

public final class NotificationActions {
	/**
	 * Must stay above the action strings, which read it during static initialization in textual
	 * order.
	 */
	public static int classHash = NotificationActions.class.hashCode();
	public static final String ACTION_TOGGLE_VOIP_NOTIFICATION = "com.zalnolio.smartsdk.action_toggle_voip_notification"
			+ classHash;
	public static final String ACTION_TOGGLE_VIDEO_NOTIFICATION = "com.zalnolio.smartsdk.action_toggle_video_notification"
			+ classHash;
	public static final String ACTION_STOP_CONNECT_NOTIFICATION = "com.zalnolio.smartsdk.action_stop_connect_notification"
			+ classHash;
}

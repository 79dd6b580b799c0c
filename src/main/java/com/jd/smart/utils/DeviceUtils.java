package com.jd.smart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jd.smart.JDApplication;

import java.util.UUID;

/**
 * Identity of this phone and this installation, as sent to the servers.
 */
public class DeviceUtils {

	private static String uuid;

	/**
	 * A random id made at the first call and kept in the preferences, so it stays the same for
	 * the installation.
	 */
	public static synchronized String getUuid() {
		if (uuid == null) {
			SharedPreferences sp = JDApplication.getInstance().getSharedPreferences("pref_device", Context.MODE_PRIVATE);
			uuid = sp.getString("uuid", null);
			if (TextUtils.isEmpty(uuid)) {
				uuid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("uuid", uuid).apply();
			}
		}
		return uuid;
	}

	/**
	 * The system's id of this phone; the installation uuid where the system gives none.
	 */
	public static String getDeviceId() {
		String androidId = Settings.Secure.getString(JDApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(androidId) ? getUuid() : androidId;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getPlatform() {
		return "android";
	}

	public static String getVersionName() {
		return PackageInfoUtil.getVersionName(JDApplication.getInstance());
	}
}

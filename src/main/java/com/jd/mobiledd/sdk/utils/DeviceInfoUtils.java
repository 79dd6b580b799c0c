/*
 * Reads device and package facts through the application context held by JdImSdkWrapper: the
 * telephony device id, the platform API level, the version name, and a hash identifying the app.
 * getSignatureOrPackageHash joins the text of all signing certificates into one string and hashes
 * it with StringHashUtil. If no signature text is obtained, it hashes the package name instead.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.JdImSdkWrapper;

public class DeviceInfoUtils {

	private final static String TAG = DeviceInfoUtils.class.getSimpleName();

    public static String getDeviceId() {
        String deviceId = "";
        Context context = JdImSdkWrapper.getContext().getApplicationContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId may give null or an empty string, and both become "", so the returned value
        // is never null.
        deviceId = tm.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        return deviceId;
    }

	public static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取versionName
	 */
	public static String getVersionName(){
		String version = "";
		try {
			Context context = JdImSdkWrapper.getContext().getApplicationContext();
			// Flags 0 ask only for basic package data. Any failure is logged, and the empty
			// version is returned.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if(info.versionName != null && info.versionName.length() > 0)
				version = info.versionName;
		} catch (Exception e) {
			Logger2.error("VersionInfo", "Exception", e);
		}
		return version;
	}

	/**
	 *  获取签名或者包名的哈希值
	 */
	public static String getSignatureOrPackageHash(){
		String sign = getSignatureString();
		// An empty signature string, from a failed lookup or from no signatures, switches to the
		// package name. The result is therefore always the hash of one of the two.
		if(!TextUtils.isEmpty(sign)){
			sign = StringHashUtil.hash(sign);
		}else {
			//如果获取不到签名，则取包名
			sign = StringHashUtil.hash(getPackageName());
		}
		return sign;
	}

	private static String getPackageName(){
		// Kept as the name when reading the application context throws.
		String pn = "com.jd.mobiledd.sdk";
		try {
			pn = JdImSdkWrapper.getContext().getApplicationContext().getPackageName();
		} catch (Exception e) {
		}
		return pn;
	}

	/**
	 *  获取应用(包)的签名
	 */
 	private static String getSignatureString(){
		PackageManager pm = JdImSdkWrapper.getContext().getApplicationContext().getPackageManager();
		StringBuilder stringBuilder = new StringBuilder();
		try {
			// GET_SIGNATURES fills packageinfo.signatures. Each certificate's hex text from
			// toCharsString is appended in array order, so two signatures give both texts joined.
			PackageInfo packageinfo = pm.getPackageInfo(JdImSdkWrapper.getContext().getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageinfo.signatures;
			for (Signature signature : signatures) {
				stringBuilder.append(signature.toCharsString());
			}
			if(!TextUtils.isEmpty(stringBuilder.toString())) {
				return stringBuilder.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Also returned after a NameNotFoundException or when nothing was appended; other
		// exceptions are not caught here.
		return "";
	}

}

/*
 * Static helpers that read device details from Android: the telephony system service for a given
 * context, and the device model string.
 */
package jd.wjlogin_sdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DriverInfoManager {
	public static TelephonyManager getDriverInfo(Context context) {
		return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
	}
	
	public static String getDriverModel() {
		return Build.MODEL;
	}
}

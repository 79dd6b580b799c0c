package com.weltetia.jdmanew.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.weltetia.jdmanew.model.ReportStrategyModel;

/**
 * The network type names the report strategies are keyed by.
 */
public class NetUtils {

	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ReportStrategyModel.NETWORK_TYPE_WIFI;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return ReportStrategyModel.NETWORK_TYPE_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return ReportStrategyModel.NETWORK_TYPE_4G;
		default:
			return ReportStrategyModel.NETWORK_TYPE_3G;
		}
	}

	public static boolean isWifi(Context context) {
		return ReportStrategyModel.NETWORK_TYPE_WIFI.equals(getNetworkType(context));
	}
}

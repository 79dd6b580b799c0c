/*
 * Static helpers that gather device and network facts (OS version, model, Wi-Fi SSID and MAC, free
 * external storage, a coarse network class) and compare version and hour-stamp strings.
 * getNetworkType relies on isCarrierSsid, and isNewerVersion relies on splitVersion and
 * isAfterHour. The context-based helpers return an empty string, or 3, for a null context.
 * isAfterHour and isNewerVersion return false on bad input instead of throwing.
 */
package com.galdarix.uhome.usdk.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SdkUtils
{
	/**
	 * 获取系统版本
	 */
	public static String getSystemVersion(){
		return "Android_" + Build.VERSION.RELEASE;
	}
	

	/**
	 * 获取wifi ssid
	 */
	public static String getWifiSsid(Context context){
		// The SSID is returned as the platform reports it, possibly wrapped in double quotes,
		// which isCarrierSsid strips.
		String wifiSsid = "";
		if(context == null){
			return wifiSsid;
		}
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wifiManager.getConnectionInfo();
		if (wi != null) {
			wifiSsid = wi.getSSID() == null ? "" : wi.getSSID();
		}
		return wifiSsid;
	}
	
	 
	/**
	 * One surrounding quote pair is stripped first, so "\"\"" becomes empty. An empty or null
	 * SSID, or one of the three fixed carrier names, then counts as carrier.
	 */
	protected static boolean isCarrierSsid(String ssid) {
		if(ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")){
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		if(TextUtils.isEmpty(ssid) 
				|| "CMCC".equals(ssid)
				|| "ChinaNet".equals(ssid)
				|| "ChinaUnicom".equals(ssid)){
			return true;
		}else {
			return false;
		}
	}
	
	 
	/**
	 * 获取异常信息
	 *
	 * @param ex
	 * @return String
	 */
	public static String getStackTrace(Exception ex)
	{
		// Closing the PrintWriter flushes its buffered text into bos, so it must happen before
		// toString. Closing a ByteArrayOutputStream has no effect.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(bos);
		ex.printStackTrace(pw);
		pw.close();
		try
		{
			bos.close();
		}
		catch (IOException e)
		{
		}
		return bos.toString();
	}
	
	
	/**
	 * 判断是否为空，或者是空字符串
	 */
	public static boolean isBlank(String content){
		// trim makes whitespace-only input such as "  " blank too.
		if(content == null || TextUtils.isEmpty(content.trim())){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 *  本方法只比较到小时，忽略分钟
	 */
	public static boolean isAfterHour(String newTime, String oldTime){
		if(TextUtils.isEmpty(newTime)||TextUtils.isEmpty(oldTime)){
			return false;
		}
		
		// Stamps are parsed as yyyyMMddHH. parse ignores trailing text such as minutes, so two
		// stamps in the same hour give false. An unparseable stamp also ends in false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		boolean ret = false;
		try {
			Date newDate = sdf.parse(newTime);
			Date oldDate = sdf.parse(oldTime);
			if(newDate.after(oldDate)){
				ret=true;
			}else {
				ret =false;
			}
		} catch (Exception e) {}
		
		return ret;
	}
	
	 
	/**
	 * The first six characters are a dotted version. When they match exactly, the text after index
	 * 7 is compared as an hour stamp. Otherwise only the first two dotted parts count: "1.3.00"
	 * beats "1.2.99", while "1.2.10" against "1.2.09" gives false. Short or non-numeric input
	 * throws inside the try and yields false.
	 */
	public static boolean isNewerVersion(String newVersion,String oldversion){
		if(TextUtils.isEmpty(newVersion)||TextUtils.isEmpty(oldversion)){
			return false;
		}
		try {
			String newVer = newVersion.substring(0, 6);
			String oldVer = oldversion.substring(0, 6);
			if(newVer.equals(oldVer)){//版本相等的情况
				String newTime = newVersion.substring(7);
				String oldTime = oldversion.substring(7);
				return isAfterHour(newTime, oldTime);
			}else {
				String[] firstVer = splitVersion(newVer);
				String[] secondVer = splitVersion(oldVer);
				if(firstVer != null && secondVer != null){
					int firstBig = Integer.parseInt(firstVer[0]);
					int firstLittle = Integer.parseInt(firstVer[1]);
					
					int secondBig = Integer.parseInt(secondVer[0]);
					int secondLittle = Integer.parseInt(secondVer[1]);
					if (firstBig >= secondBig) {
						if (firstBig > secondBig) {
							return true;
						} else {
							if (firstLittle > secondLittle) {
								return true;
							} else {
								return false;
							}
						}
					} else {
						return false;
					}
				}else{
					Logger2.error("parse server version fail, firstVer is " + firstVer + ",secondVer is " + secondVer);
				}
				
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Splits on literal dots and needs at least two parts, so "12" logs and returns null.
	 */
	public static String[] splitVersion(String version) {
		if(TextUtils.isEmpty(version)){
			Logger2.error("getVersionSet the content is null");
			return null;
		}
		String [] array = version.split("\\.");
		if(array == null || array.length < 2){
			Logger2.error("getVersionSet split version error,the content is " + version);
			return null;
		}
		return array;
	}
	
	
	
	/**
	 * Available blocks times block size in megabytes: 1000 blocks of 4096 bytes give 1000 ×
	 * 0.00390625 = 3.90625. Working in float keeps the product from overflowing int.
	 */
	private static float availableMegabytes(StatFs stat) {
        float bytesAvailable = 0;
        if (stat != null) {
            bytesAvailable = (float) stat.getAvailableBlocks()
                    * ((float) stat.getBlockSize() / 1048576.0f);
        }
        return bytesAvailable;
    }
	
	/**
	 * Any failure while reading the external storage root is printed and leaves the result 0.
	 */
	public static float getFreeStorageMb(){
		float free = 0;
		try{
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs stat = new StatFs(sdcard);
			free = availableMegabytes(stat);
		}catch(Exception e){
			e.printStackTrace();
		}
		return free;
	}
	
	/**
	 * 3: no context or no active network, 2: router wifi, 1: carrier wifi or other networks
	 */
	public static int getNetworkType(Context context){
		// Only Wi-Fi whose SSID fails isCarrierSsid, or Wi-Fi with no WifiInfo, yields 2. Carrier
		// Wi-Fi, mobile and every other type yield 1.
		if(context == null){
			return 3;
		}
		int networkType = 1;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if(info == null){
			return 3;
		}
		int netType = info.getType();
		if (netType == ConnectivityManager.TYPE_WIFI) {//wifi
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wifiManager.getConnectionInfo();
			if(wi != null && isCarrierSsid(wi.getSSID())){//运营商wifi
				networkType = 1;
			}else{//路由器
				networkType = 2;
			}
		}else if (netType == ConnectivityManager.TYPE_MOBILE) {// mobile网络
			networkType = 1;
		}else {
			networkType = 1;
		}
		
		return networkType;
	}

	public static String getDeviceModel(){
		return Build.MODEL;
	}

	public static String getWifiMacAddress(Context context){
		String macAddress = "";
		if(context == null){
			return macAddress;
		}
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager == null){
			return macAddress;
		}

		WifiInfo wi = wifiManager.getConnectionInfo();
		if (wi != null && !TextUtils.isEmpty(wi.getMacAddress())) {
			macAddress = wi.getMacAddress();
		}
		return macAddress;
	}

	/**
	 * Only upper-case hex digits are recognised.
	 */
	public static byte[] hexToBytes(String hexStr){
		// Each character pair forms one byte from the two digits' indexes, high nibble first: "1F"
		// gives (1 << 4) | 15 = 0x1F. An odd final character is dropped because len rounds down.
		String HEX_DIGITS = "0123456789ABCDEF";
		int len = (hexStr.length() / 2);
		byte[] bs = new byte[len];
		int i, h, low;

		for (i = 0; i < len; i++){
			h = (byte)(HEX_DIGITS.indexOf(hexStr.charAt(i * 2)) << 4);
			low = (byte)(HEX_DIGITS.indexOf(hexStr.charAt(i * 2 + 1)));
			bs[i] = (byte)(h | low);
		}

		return bs;
	}
}

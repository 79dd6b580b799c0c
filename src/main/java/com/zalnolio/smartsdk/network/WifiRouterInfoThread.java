package com.zalnolio.smartsdk.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.zalnolio.smartsdk.bean.WifiRouterBean;
import com.zalnolio.smartsdk.utils.SdkLog;
import com.zalnolio.smartsdk.wifi.NetworkType;
import com.zalnolio.smartsdk.wifi.WifiRouterReporter;

import java.util.List;

public class WifiRouterInfoThread extends Thread {
	
	private Context context;
	private WifiManager wifiManager;
	private WifiRouterBean routerBean;
	
	public WifiRouterInfoThread(Context ctx) {
		setDaemon(true);
		SdkLog.debug("ObtainWifiRouterInfoThread ");
		context = ctx.getApplicationContext();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		routerBean = new WifiRouterBean();
	}
	
	private void reportNetworkType() {
		switch (NetworkType.getType(context)) {
		
		case -2:
			routerBean.setNetworkType("网络不可用");
			break;
		case -1:
			routerBean.setNetworkType("未知网络");
			break;
		case 0:
			routerBean.setNetworkType("2G");
			break;
		case 1:
			routerBean.setNetworkType("3G");
			break;
		case 2:
			routerBean.setNetworkType("4G");
			break;
		case 3:
			routerBean.setNetworkType("WiFi");
			collectWifiInfo();
			break;
		}
	}

	/**
	 * 记录wifi加密方式
	 */
	private void logSecurityType(WifiInfo connectionInfo) {
		if (null == connectionInfo || null == wifiManager) return;

		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (null == list) return;

		for (WifiConfiguration config : list) {
			if (config.SSID.equalsIgnoreCase(connectionInfo.getSSID())) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < config.allowedKeyManagement.size(); ++i) {
					if (config.allowedKeyManagement.get(i)) {
						sb.append(" ");
						if (i < WifiConfiguration.KeyMgmt.strings.length) {
							sb.append(WifiConfiguration.KeyMgmt.strings[i]);
						} else {
							sb.append("??");
						}
					}
				}
				routerBean.setKeyManagement(sb.toString());
				break;
			}
		}
	}

	/**
	 * wifi热点的频率
	 */
	private int findFrequency(WifiInfo connectionInfo) {
		if (null == connectionInfo) return -1;

		int frequency = -1;
		List<ScanResult> list = wifiManager.getScanResults();
		if (null == list) return frequency;

		for (ScanResult result : list) {
			if (result.BSSID.equalsIgnoreCase(connectionInfo.getBSSID()) &&
					result.SSID.equalsIgnoreCase(connectionInfo.getSSID().substring(1, connectionInfo.getSSID().length() - 1))) {
				frequency = result.frequency;
				break;
			}
		}

		return frequency;
	}

	/**
	 * 采集wifi连接信息
	 */
	private void collectWifiInfo() {
		if (wifiManager == null) return;

		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		String ssid = connectionInfo.getSSID();
		String start = ssid.substring(0, 1);
		String end = ssid.substring(ssid.length() - 1, ssid.length());
		if ("\"".endsWith(start) && "\"".endsWith(end)) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		SdkLog.debug("wifi ssid name = " + ssid);
		routerBean.setSsid(ssid);
		routerBean.setHidden(connectionInfo.getHiddenSSID());
		routerBean.setLongSsid(ssid.length() >= 32);
		routerBean.setNonAlphanumericSsid(!ssid.matches("[a-zA-Z0-9]*"));
		int frequency = findFrequency(connectionInfo);
		if (NetworkType.is24GHz(frequency)) {
			routerBean.setBand("2.4G");
		} else if (NetworkType.is5GHz(frequency)) {
			routerBean.setBand("5G");
		} else {
			routerBean.setBand("未知");
		}
		int level = connectionInfo.getRssi();
		routerBean.setRssi(level);
		routerBean.setSignalBars(WifiManager.calculateSignalLevel(level, 5));

		collectDhcpInfo();
		logSecurityType(connectionInfo);
		routerBean.setSecurityType(0);
	}

	/**
	 * 采集DHCP的信息。
	 */
	private void collectDhcpInfo() {
		if (null == wifiManager) return;

		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		if (dhcpInfo != null) {
			int ip = dhcpInfo.ipAddress;
			SdkLog.debug("ObtainWifiRouterInfoThread dhcpInfo.ipAddress = " + ip);
			routerBean.setIpAddress(Formatter.formatIpAddress(ip));
			routerBean.setClassCAddress(((ip & 0xFF) >= 192) && ((ip & 0xFF) <= 223));
		}
	}
	
	public void run() {
		if (context != null) {
			reportNetworkType();
			WifiRouterReporter.getInstance().report(routerBean);
		}
	}
	
}

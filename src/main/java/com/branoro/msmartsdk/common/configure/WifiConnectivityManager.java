/*
 * Adds repeated scanning, a scan cache keyed by BSSID and access-point connection logic on top of
 * a WifiConnectivity helper. A handler on the main looper drives scanning. startScan sets the
 * round count, filter and callback and posts message 1. The handler for that message fetches
 * results, filters them, refills the cache, counts down and posts again after five seconds while
 * rounds remain. Every stop or reset increments scanSession, so results from an earlier scan are
 * dropped. getConnectedScanResult and connect try the cache first and fall back to startScan;
 * connect passes the strongest match to connectToAP.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.CacheScanResult;
import com.branoro.msmartsdk.common.utils.CacheScanResultMap;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ScanResultFilter;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WifiConnectivityManager implements IWifiConnectivityManager {

	WifiConnectivity wifiConnectivity;

	/**
	 * Rebuilt from scratch every scan round; getConnectedScanResult and connect read it while
	 * isCacheValid holds.
	 */
	CacheScanResultMap scanResultCache;

	private static WifiConnectivityManager instance;

	private Context context;

	Handler handler;

	/**
	 * Message 1 does nothing unless this is true; startScan sets it only once Wi-Fi is enabled.
	 */
	boolean scanning;

	ScanResultFilter scanFilter;

	RequestCallback<Bundle> scanCallback;

	/**
	 * Decreases by one per completed round, and the handler posts again only while it stays above
	 * zero; times 5 gives up to five rounds, reporting remainTimes 4, 3, 2, 1 and 0.
	 */
	int remainingScans;

	/**
	 * A generation counter copied when a round starts; a result whose copy differs belongs to a
	 * scan that was stopped or reset, so it is ignored.
	 */
	private int scanSession;

	private WifiConnectivityManager(Context myContext) {
		LogUtils.d("create bind device manager!");
		context = myContext;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Any queued duplicates of message 1 are removed, so one fetch runs per round.
					this.removeMessages(1);
					LogUtils.i("------handleGetScanResult()------------");
					if (scanning) {
						final int session = scanSession;
						wifiConnectivity.getScanResult(new RequestCallback<List<ScanResult>>() {

							@Override
							public final void onComplete(List<ScanResult> mList) {
								if (session != scanSession) {
									return;
								}
								LogUtils.i("start handle scanResult");
								List<ScanResult> list = mList;
								// 过滤扫描结果
								if (null != scanFilter) {
									list = scanFilter.filterResults(list);
								}
								// The cache is cleared before it is refilled, so a round with no
								// filtered matches leaves it empty.
								scanResultCache.clear();
								for (ScanResult result : list) {
									LogUtils.i("scanResult=====" + result.toString());
									CacheScanResult cache = new CacheScanResult(result);
									scanResultCache.put(result.BSSID, cache);
								}
								// Example: with times 2, the first round leaves 1 and posts again
								// after 5000 ms; the second leaves 0 and stops.
								--remainingScans;
								if (remainingScans > 0) {
									WifiConnectivityManager.this.handler.sendEmptyMessageDelayed(1, 5 * 1000);
								}
								if (scanCallback != null) {
									Bundle data = new Bundle();
									// Downstream code reads the keys resultList and remainTimes;
									// connect's scan callback uses both.
									data.putParcelableArrayList("resultList", (ArrayList<? extends Parcelable>) scanResultCache.getList());
									data.putInt("remainTimes", remainingScans);
									scanCallback.onComplete(data);
								} else {
									LogUtils.i("mGetScanResultCallBack is null");
								}
							}

							// A failed fetch goes to the scan callback and does not post again, so
							// no more rounds run until the next startScan.
							@Override
							public final void onError(MSmartError error) {
								Util.callOnFailure(scanCallback, error);
							}
						});
					}
					break;

				default:
					break;
				}
			}
		};
		scanResultCache = new CacheScanResultMap();
		wifiConnectivity = new WifiConnectivity();
	}

	/**
	 * Same rules as the TCP manager: the first non-null context creates the instance, and null
	 * returns false.
	 */
	public static boolean create(Context context) {
		if (context == null) {
			return false;
		} else {
			if (instance == null) {
				instance = new WifiConnectivityManager(context);
			}
			return true;
		}
	}

	public static WifiConnectivityManager getInstance() {
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WifiInfo getConnectWifiInfo() {
		return wifiConnectivity.getConnectInfo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void getConnectedScanResult(final RequestCallback<ScanResult> callBack) {
		Util.notNull(callBack, "getConnectedScanResult callBack");
		
		// Without connection info this fails with ERROR_WIFI_IS_NOT_CONNECTED. Otherwise it looks
		// for the result with the connected BSSID, first in a valid cache and then through one
		// filtered scan round.
		WifiInfo connectInfo = wifiConnectivity.getConnectInfo();
		if(connectInfo==null){
			LogUtils.e("get connected scanResult failed :" + Code.getCodeMessage(Code.ERROR_WIFI_IS_NOT_CONNECTED));
			Util.callOnFailure(callBack, Code.ERROR_WIFI_IS_NOT_CONNECTED);
			return;
		}
		
		LogUtils.d("start get connected scanResult");
		ScanResultFilter filter = new ScanResultFilter();
		filter.addRules("BSSID", connectInfo.getBSSID());

		if (scanResultCache.isCacheValid()) {
			LogUtils.d("cache valid");
			// 缓存中有值，从缓存中获取
			List<ScanResult> oldList = scanResultCache.getList();
			List<ScanResult> list = filter.filterResults(oldList);
			if (list.size() > 0) {
				callBack.onComplete(list.get(0));
				return;
			}
		}
		// Only one round is asked for, because only the currently connected BSSID is wanted.
		startScan(new ConnectedScanResultCallback(this, callBack), 1, filter);
	}

	public static boolean isNetAvailable(Context context) {
		if (context == null) {
			return false;
		}

		// True only when an active network exists and reports available, whatever its transport.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isScanResultEncrypt(ScanResult result) {
		return wifiConnectivity.isScanResultEncrypt(result);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPasswordConformToTheFormat(ScanResult result, String password) {
		return wifiConnectivity.isPasswordConformToTheFormat(result, password);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isWifiConnected() {
		return wifiConnectivity.isWifiConnected();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isWifiEnabled() {
		return wifiConnectivity.isWifiEnabled();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		// reset runs first because it still uses wifiConnectivity; once the fields are cleared,
		// create must run again.
		reset(null);

		wifiConnectivity = null;
		instance = null;

		LogUtils.d("release");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void releaseMulticastLock() {
		wifiConnectivity.releaseMulticastLock();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestMulticastLock() {
		wifiConnectivity.requestMulticastLock();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reset(RequestCallback<Void> callBack) {
		// Clears the helper, pending handler messages and all scan fields, then reports success to
		// the callback.
		wifiConnectivity.reset(null);
		handler.removeCallbacksAndMessages(null);
		clearScanState();
		LogUtils.d("all info has been cleaned");
		Util.callOnSuccess(callBack, null);
		LogUtils.d("reset");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setWifiEnabled(boolean enable, final RequestCallback<Void> callback) {
		wifiConnectivity.setWifiEnabled(enable, callback);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startScan(final RequestCallback<Bundle> callBack, int times, ScanResultFilter filter) {
		LogUtils.i("-------startScan-----");
		Util.notNull(callBack, "getScanResult callBack");

		// 清理原有的扫描数据
		stopScan();
		remainingScans = times;
		scanFilter = filter;
		scanCallback = callBack;

		// When Wi-Fi is off, scanning starts only after enabling succeeds; if enabling fails, the
		// error goes to the caller and scanning stays false.
		if (!wifiConnectivity.isWifiEnabled()) {
			// 如果连接的wifi没有打开,打开后再次唤醒handler
			LogUtils.i("-------wifi没打开-------");
			wifiConnectivity.setWifiEnabled(true, new RequestCallback<Void>() {
				@Override
				public final void onComplete(Void result) {
					scanning = true;
					LogUtils.i("-------wifi打开成功！-------");
					handler.sendEmptyMessage(1);
				}

				@Override
				public final void onError(MSmartError error) {
					LogUtils.i("-------wifi打开失败！-------");
					callBack.onError(error);
				}
			});
		} else {
			// 直接唤醒handler
			LogUtils.i("-------wifi打开-------");
			scanning = true;
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopScan() {
		LogUtils.d("start stop scan AP");
		clearScanState();
	}

	private void clearScanState() {
		// The increment must come before the fields are cleared, so fetch callbacks already in
		// flight see a changed session and return early.
		scanSession++;
		handler.removeCallbacksAndMessages(null);
		scanning = false;
		scanCallback = null;
		remainingScans = 0;
		scanFilter = null;
		LogUtils.d("clean get scanResult info");
	}

	void connectToAP(String mSSID, String password, String mCapabilities, boolean mHidden, final RequestCallback<Bundle> callBack) {
		wifiConnectivity.connectAP(mSSID, password, mCapabilities, mHidden, new ConnectApCallback(this, callBack));
	}

	@Override
	public void connect(final String ssid, final String password, final String capabilities, final boolean forceConnect,
			final RequestCallback<Bundle> callBack) {
		Util.notNull(callBack, "connectAP callBack");
		// A null SSID or password, or Wi-Fi being disabled, fails before any scan or cache lookup.
		if (ssid == null || password == null) {
			LogUtils.e("connectAP failed : " + Code.getCodeMessage(Code.ERROR_CONNECT_AP_PARAMS_INVALID));
			Util.callOnFailure(callBack, Code.ERROR_CONNECT_AP_PARAMS_INVALID);
			return;
		}

		if (!isWifiEnabled()) {
			LogUtils.e("connectAP failed : " + Code.getCodeMessage(Code.ERROR_WIFI_DISABLED));
			Util.callOnFailure(callBack, Code.ERROR_WIFI_DISABLED);
			return;
		}

		

		// Steps in order. First, if not forced and already connected to the requested network,
		// answer with the strongest cached match without reconnecting. Next, connect to the
		// strongest match in a valid cache. Otherwise, scan up to five rounds.
		ScanResult bestAP = null;
		ScanResultFilter filter = new ScanResultFilter();
		filter.addRules("SSID", ssid);
		if (!forceConnect && isWifiConnected()) {
			LogUtils.i("no need to reconnect,start compare connectInfo");
			// 比较连接的WiFi是否符合连接要求
			WifiInfo oldInfo = wifiConnectivity.getConnectInfo();

			// Each rule key is checked against the current connection: BSSID values against the
			// connected BSSID, SSID values against the SSID from Util.getSSIDFromWifiInfo.
			HashMap<String, List<String>> rules = filter.getRules();
			for (String key : rules.keySet()) {
				if (key.equals("BSSID")) {
					List<String> bssids = rules.get(key);
					for (String bssid : bssids) {
						if (bssid.equals(oldInfo.getBSSID())) {
							LogUtils.i("has already connected bssid : " + bssid);
							List<ScanResult> results = filter.filterResults(scanResultCache.getList());
							bestAP = Util.getMaxLevel(results);
							if (bestAP != null) {
								Bundle bundle = new Bundle();
								bundle.putString("ssid", bestAP.SSID);
								bundle.putString("capabilities", bestAP.capabilities);
								callBack.onComplete(bundle);
								return;
							}
							// With no cached match, break leaves only this rule's list; bestAP
							// stays null and the cache and scan paths below still run.
							break;
						}
					}
				} else if (key.equals("SSID")) {
					List<String> ssids = rules.get(key);
					for (String ssidSub : ssids) {
						if (ssidSub.equals(Util.getSSIDFromWifiInfo(oldInfo))) {
							LogUtils.i("has already connected ssid : " + ssidSub);
							List<ScanResult> results = filter.filterResults(scanResultCache.getList());
							bestAP = Util.getMaxLevel(results);
							if (bestAP != null) {
								Bundle bundle = new Bundle();
								bundle.putString("ssid", bestAP.SSID);
								bundle.putString("capabilities", bestAP.capabilities);
								callBack.onComplete(bundle);
								return;
							}
							break;
						}
					}
				}
			}
		}

		// This reuses the same SSID filter, so a valid cache with a matching entry skips scanning
		// entirely.
		if (bestAP == null && scanResultCache.isCacheValid()) {
			LogUtils.i("connectAP : cache is valid");
			// 缓存中有值，从缓存中获取
			List<ScanResult> results = filter.filterResults(scanResultCache.getList());
			bestAP = Util.getMaxLevel(results);
			if (bestAP != null) {
				LogUtils.i("connectAP : find scanResult in cache");
				connectToAP(bestAP.SSID, password, bestAP.capabilities, false, callBack);
				return;
			}
		}

		LogUtils.i("start to find scanResult for connect");
		startScan(new RequestCallback<Bundle>() {
			@Override
			public final void onComplete(Bundle data) {
				List<ScanResult> results = data.getParcelableArrayList("resultList");
				int remainTimes = data.getInt("remainTimes");
				LogUtils.i("find ap success!!!!!!!");
				for (ScanResult result : results) {
					LogUtils.i("------收到的结果----" + result.SSID);
				}
				// The first round with any match stops scanning and connects to the result that
				// Util.getMaxLevel picks.
				if (results.size() > 0) {
					LogUtils.i("find ap success  times= " + remainTimes);
					// 找到目标AP
					stopScan();
					ScanResult bestAP = Util.getMaxLevel(results);
					connectToAP(bestAP.SSID, password, bestAP.capabilities, false, callBack);
				} else {
					LogUtils.i("find ap failed  times= " + remainTimes);
					// Empty rounds are skipped until remainTimes reaches 0 after the fifth round.
					// Then a non-empty capabilities argument leads to a direct connection with the
					// hidden flag set; otherwise ERROR_FIND_AP_FAILED is reported.
					if (remainTimes <= 0) {
						// 没有找到目标AP，判断SSID是否隐藏
						stopScan();
						if (!TextUtils.isEmpty(capabilities)) {
							// 有CAPABILITIES，SSID隐藏，直接连接
							LogUtils.i("start connect hidden AP");
							connectToAP(ssid, password, capabilities, true, callBack);
						} else {
							// 没有找到目标AP，且SSID为可见，连接失败
							Util.callOnFailure(callBack, Code.ERROR_FIND_AP_FAILED);
						}
					}
				}
			}

			// A scan error still tries a direct connection without the hidden flag, using the
			// caller's SSID and capabilities.
			@Override
			public void onError(MSmartError error) {
				// 找目标熟点失败的情况，则直接连接
				LogUtils.i("find ap 失败!!!!!!!");
				connectToAP(ssid, password, capabilities, false, callBack);
			}
		}, 5, filter);
	}

}

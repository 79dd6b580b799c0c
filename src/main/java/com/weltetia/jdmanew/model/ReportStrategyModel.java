/*
 * Holds the reporting strategy that sets, per network type, how often queued data is sent and how
 * many queued records trigger a send. parse turns a JSON reply into this state. A ret 0 reply only
 * records the text, version and cycle, and clears the update flag. A ret 1 reply refills the
 * interval and size maps and recomputes the two defaults. The getters fall back to those defaults
 * when a network key is absent. resetStrategyModel rebuilds the state from the stored default
 * text, or from MaCommonUtil constants if there is none, and always leaves the update flag set.
 */
package com.weltetia.jdmanew.model;

import android.text.TextUtils;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportStrategyModel {
	/*插入策略的数据模型 */
	private Long lCycle = MaCommonUtil.DEFAULTCYCLE;
	private String strVersion = "1.0"; //记录策略版本
	/**
	 * Set true by a ret 1 reply and by every resetStrategyModel call, set false by a ret 0 reply,
	 * and also set by direct setNeedUpdate calls.
	 */
	private boolean needUpload;
	/**插入时间间隔Map */
	private HashMap<String, Long> perSecondMap = new HashMap<String, Long>();
	/**插入积压数量Map */
	private HashMap<String, Long> perCountMap = new HashMap<String, Long>();

	/* 应用当前需要默认的插入数据时间间隔 */
	public long mDefaultInterval = 0;
	/* 应用当前需要根据策略升级默认的上报内容大小参数 */
	public long mDefaultReportSize = 0;
	/**
	 * Starts as the constructor argument, so it holds that text even when parsing it fails.
	 */
	private String defaultStrtegy ="";//默认策略
	public String reportStrategyStr = "";//本地线上保存的更新策略json
	public static final String NETWORK_TYPE_4G = "4g";
	public static final String NETWORK_TYPE_3G = "3g";
	public static final String NETWORK_TYPE_2G = "2g";
	public static final String NETWORK_TYPE_WIFI = "wifi";
	public static final int DEFAULT_INTERVAL = 30;//30秒
	public static final String  EX_HTTP_REPORT_URL = "http://stats.example/exception_monitor/report";
	public static final String EX_HTTP_GETRULE_URL = "http://stats.example/exception_monitor/getRule" ;
	public static final String ST_HTTP_URL = "http://stats.example/stat/access";//stat接口

	public static final String SEARCH_TYPE = "bp.search";
	public static final String REPORT_TYPE= "bp.report";
	public static final String[] GETRULE_URL = new String[]{EX_HTTP_GETRULE_URL, ST_HTTP_URL };
	/**
	 * A null strategy is not equal to "", so it goes to parse, which returns at once on empty
	 * input and leaves the initial field values and empty maps.
	 */
	public ReportStrategyModel(String  strategy) {
		defaultStrtegy = strategy;
		if (!"".equals(strategy)) {
			parse(strategy);
		}else{
			resetStrategyModel();
		}
	}

	/**
	 * Uses the per-network size from the last ret 1 reply or reset, else mDefaultReportSize.
	 */
	public long getPerCountByConditionType(String strType) {
		if (perCountMap.containsKey(strType)) {
			return perCountMap.get(strType);
		}
		return mDefaultReportSize; //如果不存在则使用默认参数
	}

	public long getPerSecondByConditionType(String strType) {
		if (perSecondMap.containsKey(strType)) {
			return perSecondMap.get(strType);
		}
		return mDefaultInterval; //如果不存在则使用默认参数
	}

	public String getStrVersion() {
		return strVersion;
	}

	public Long getlCycle() {
		return lCycle;
	}

	/**
	 * A network with no entry, or with a threshold of 0, never counts as overloaded; with a
	 * threshold of 50 and 50 rows in the database the result is true.
	 */
	public boolean isCountOverload(String networkType, long mCountInDB) {
		if (perCountMap.containsKey(networkType)) {
			if (0L == perCountMap.get(networkType))
				return false;
			return mCountInDB >= perCountMap.get(networkType);
		}
		return false;
	}

	public boolean isNeedUpdate() {
		return needUpload;
	}

	/**
	 * 将回调结果转换成策略模型
     */
	public synchronized boolean parse(String strData) {

		boolean parseSucc = false;
		// Empty input counts as success but changes nothing, not even defaultStrtegy.
		if (TextUtils.isEmpty(strData)) {
			return true;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(strData);
		} catch (JSONException e) {
			e.printStackTrace();
			return parseSucc;
		}
		//ret为0，表示没有更新策略
		if (json.optInt("ret") == 0) {
			reportStrategyStr = strData;
			strVersion = json.optString("v");
			// optString gives "" for a missing key, which is replaced by "0"; the current cycle is
			// passed as the second argument.
			lCycle = MaCommonUtil.parseLongPositive(("".equals(json.optString("cyc")) ? "0" : json.optString("cyc")), lCycle);
			setNeedUpdate(false);
			parseSucc = true;
		} else if (json.optInt("ret") == 1) {//ret为1，有更新策略
			setNeedUpdate(true);//设置为有更新策略，需要进行更新
			if (perSecondMap == null) {
				perSecondMap = new HashMap<String, Long>();
			}

			// mDefaultInterval is only ever raised here, so it ends as the largest of its prior
			// value and the four intervals: wifi 10, 3g 30, 4g 20 and 2g 60, starting from 0, give
			// 60.
			Long lWifiInt = MaCommonUtil.parseLongPositive(("".equals(json.optString("wifiInt")) ? "0" : json.optString("wifiInt")), perSecondMap.get(NETWORK_TYPE_WIFI));
			perSecondMap.put(NETWORK_TYPE_WIFI, lWifiInt);
			if (mDefaultInterval < lWifiInt) {
				mDefaultInterval = lWifiInt;
			}
			Long lG3Int = MaCommonUtil.parseLongPositive(("".equals(json.optString("g3Int")) ? "0" : json.optString("g3Int")), perSecondMap.get(NETWORK_TYPE_3G));
			// Keeps the parsed 3g interval as text so that an absent g4Int falls back to it.
			String g3IntText[] = {String.valueOf(lG3Int)};
			perSecondMap.put(NETWORK_TYPE_3G, lG3Int);
			if (mDefaultInterval < lG3Int) {
				mDefaultInterval = lG3Int;
			}
			Long lG4Int = MaCommonUtil.parseLongPositive(("".equals(json.optString("g4Int")) ? g3IntText[0] : json.optString("g4Int")), perSecondMap.get(NETWORK_TYPE_4G));
			perSecondMap.put(NETWORK_TYPE_4G, lG4Int);
			if (mDefaultInterval < lG4Int) {
				mDefaultInterval = lG4Int;
			}

			Long lG2Int = MaCommonUtil.parseLongPositive(("".equals(json.optString("g2Int")) ? "0" : json.optString("g2Int")), perSecondMap.get(NETWORK_TYPE_2G));
			perSecondMap.put(NETWORK_TYPE_2G, lG2Int);
			if (mDefaultInterval < lG2Int) {
				mDefaultInterval = lG2Int;
			}

			if (perCountMap == null) {
				perCountMap = new HashMap<String, Long>();
			}
			Long lWifiSz = MaCommonUtil.parseLongPositive(("".equals(json.optString("wifiSz")) ? "0" : json.optString("wifiSz")), perCountMap.get(NETWORK_TYPE_WIFI));
			perCountMap.put(NETWORK_TYPE_WIFI, lWifiSz);
			// The size default restarts from the wifi size and is then lowered to the smallest of
			// the four: wifi 100, 4g 50, 3g 30 and 2g 20 give 20.
			mDefaultReportSize = lWifiSz;
			// An absent g4Sz falls back to the raw g3Sz text, or "0", rather than to a parsed
			// value.
			String sz[]={("".equals(json.optString("g3Sz")) ? "0" : json.optString("g3Sz"))};
			Long lG4Sz = MaCommonUtil.parseLongPositive(("".equals(json.optString("g4Sz")) ? sz[0] : json.optString("g4Sz")), perCountMap.get(NETWORK_TYPE_4G));
			perCountMap.put(NETWORK_TYPE_4G, lG4Sz);
			if (mDefaultReportSize > lG4Sz) {
				mDefaultReportSize = lG4Sz;
			}

			Long lG3Sz = MaCommonUtil.parseLongPositive(("".equals(json.optString("g3Sz")) ? "0" : json.optString("g3Sz")), perCountMap.get(NETWORK_TYPE_3G));
			perCountMap.put(NETWORK_TYPE_3G, lG3Sz);
			if (mDefaultReportSize > lG3Sz) {
				mDefaultReportSize = lG3Sz;
			}

			Long lG2Sz = MaCommonUtil.parseLongPositive(("".equals(json.optString("g2Sz")) ? "0" : json.optString("g2Sz")), perCountMap.get(NETWORK_TYPE_2G));
			perCountMap.put(NETWORK_TYPE_2G, lG2Sz);
			if (mDefaultReportSize > lG2Sz) {
				mDefaultReportSize = lG2Sz;
			}

			// Version, cycle and stored text change only after both maps are filled.
			reportStrategyStr = strData;
			strVersion = json.optString("v");
			lCycle = MaCommonUtil.parseLongPositive(("".equals(json.optString("cyc")) ? "0" : json.optString("cyc")), lCycle);
			parseSucc = true;
		}
		// Only a successfully parsed text becomes the strategy that resetStrategyModel falls
		// back to.
		if (parseSucc) {
			defaultStrtegy = strData;
		}
		return parseSucc;
	}

	/**
	 * 发生错误情况下，先使用默认的策略
	 */
	public void resetStrategyModel() {
		// With empty defaultStrtegy the maps get only the constant defaults; otherwise parse
		// refills them only if the stored text has ret 1, and a ret 0 text leaves them empty.
		perSecondMap.clear();
		perCountMap.clear();
		if(TextUtils.isEmpty(defaultStrtegy)) {
			perSecondMap.put(NETWORK_TYPE_WIFI, MaCommonUtil.DEFULT_WIFI_INTER);
			perSecondMap.put(NETWORK_TYPE_4G, MaCommonUtil.DEFULT_UNWIFI_INTER);
			perSecondMap.put(NETWORK_TYPE_3G, MaCommonUtil.DEFULT_UNWIFI_INTER);
			perSecondMap.put(NETWORK_TYPE_2G, MaCommonUtil.DEFULT_UNWIFI_INTER);
			perCountMap.put(NETWORK_TYPE_WIFI, MaCommonUtil.DEFULT_WIFI_REPORT_SIZE);
			perCountMap.put(NETWORK_TYPE_4G, MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE);
			perCountMap.put(NETWORK_TYPE_3G, MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE);
			perCountMap.put(NETWORK_TYPE_2G, MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE);
			mDefaultInterval = MaCommonUtil.DEFULT_UNWIFI_INTER;
			mDefaultReportSize = MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE;
			lCycle = MaCommonUtil.DEFAULTCYCLE;
			strVersion = "0.0";
			reportStrategyStr = "";
		}else{
			// mDefaultInterval is not reset first, so re-parsing can only keep it or raise it.
			parse(defaultStrtegy);
		}
		// Runs after parse, so it overrides the false that a ret 0 text would set.
		setNeedUpdate(true);
	}

	public void setNeedUpdate( boolean isNeedUpdate ){
		needUpload = isNeedUpdate;
	}

	public void setlCycle(Long lCycle) {
		this.lCycle = lCycle;
	}

	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}
}

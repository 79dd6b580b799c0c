/*
 * Keeps a map from rule name to values and selects Wi-Fi scan results that match any rule. BSSID
 * values match exactly and SSID values ignore case. The MIDEA and ROUTER rules carry no values and
 * split results by Util.isMideaDevice on the SSID. With no rules the output is empty; results keep
 * input order and appear once each.
 */
package com.branoro.msmartsdk.common.utils;

import android.net.wifi.ScanResult;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 扫描结果过滤类
 */
public class ScanResultFilter {
	/**
	 * SSID过滤
	 */
	public static final String FILTER_SSID = "SSID";
	/**
	 * BSSID过滤
	 */
	public static final String FILTER_BSSID = "BSSID";
	/**
	 * 只过滤设备
	 */
	public static final String FILTER_MIDEA = "MIDEA";
	/**
	 * 只过滤路由器
	 */
	public static final String FILTER_ROUTER = "ROUTER";
	/**
	 * 过滤的值为空
	 */
	public static final String NO_VALUE = "";
	
	/**
	 * MIDEA and ROUTER map to empty lists; the presence of the key is the rule.
	 */
	private HashMap<String, List<String>> rules = new HashMap<String, List<String>>();

	public ScanResultFilter() {
	}

	/**
	 * 添加指定过滤选项{@link #FILTER_MIDEA}，{@link #FILTER_ROUTER}，{@link #FILTER_BSSID}，{@link #FILTER_SSID}的规则
	 * 
	 * @param rules 设置规则的名称
	 * @param value 设置指定规则的值，当rules为FILTER_MIDEA或FILTER_ROUTER时，需要填入值为NO_VALUE
	 * @throws InvalidParameterException 规则名称无效
	 */
	public void addRules(String rules, String value) {
		// Only the four names pass; a null name throws NullPointerException from equals.
		if (rules.equals(FILTER_BSSID) || rules.equals(FILTER_SSID) || rules.equals(FILTER_MIDEA)
				|| rules.equals(FILTER_ROUTER)) {
		} else {
			throw new InvalidParameterException("addRules failed : rules or value is invalid");
		}
		
		// For MIDEA and ROUTER the value is ignored, and adding them again changes nothing.
		if(rules.equals(FILTER_MIDEA) || rules.equals(FILTER_ROUTER)){
			if(!this.rules.containsKey(rules)){
				this.rules.put(rules, new ArrayList<String>());
			}
			return;
		}
		
		if (this.rules.containsKey(rules)) {
			// Values are kept unique within each rule.
			if(!this.rules.get(rules).contains(value)){
				this.rules.get(rules).add(value);
			}
		} else {
			List<String> list = new ArrayList<String>();
			list.add(value);
			this.rules.put(rules, list);
		}
	}

	/**
	 * @param scanResults
	 * @return 根据过滤规则过滤后的扫描结果列表，为null时表示原始的扫描结果为null
	 */
	public List<ScanResult> filterResults(List<ScanResult> scanResults) {
		if (scanResults == null) {
			return null;
		}
		List<ScanResult> results = new ArrayList<ScanResult>();

		for (ScanResult scanResult : scanResults) {
			Set<String> keys = rules.keySet();
			for (String ruleName : keys) {
				if (ruleName.equals(FILTER_BSSID)) {
					for (String value : rules.get(ruleName)) {
						// The results.contains check stops a result that matches several rules or
						// values from being added twice.
						if (value.equals(scanResult.BSSID) && !results.contains(scanResult)) {
							results.add(scanResult);
						}
					}
				}else if (ruleName.equals(FILTER_SSID)) {
					for (String value : rules.get(ruleName)) {
						if (value.equalsIgnoreCase(scanResult.SSID) && !results.contains(scanResult)) {
							results.add(scanResult);
						}
					}
				}else if (ruleName.equals(FILTER_MIDEA)) {
					if(Util.isMideaDevice(scanResult.SSID) && !results.contains(scanResult)){
						results.add(scanResult);
					}
				}else{
					// This remaining branch serves FILTER_ROUTER, keeping results whose SSID
					// isMideaDevice rejects.
					if(!Util.isMideaDevice(scanResult.SSID) && !results.contains(scanResult)){
						results.add(scanResult);
					}
				}
			}
		}
		return results;
	}

	public HashMap<String, List<String>> getRules() {
		// Returns the live map, so changes the caller makes alter later filtering.
		return rules;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for(Map.Entry<String, List<String>> entry:rules.entrySet()){
			// Writes one line per value, so MIDEA and ROUTER rules, with their empty lists, print
			// nothing.
			for(String value:entry.getValue()){
				builder.append("key = "+entry.getKey());
				builder.append("   ");
				builder.append("value = "+value);
				builder.append("\n");
			}
		}
		return builder.toString();
	}
}

/*
 * Holds the request fields as string pairs, together with a command string, and signs them on
 * demand. getParams builds a text from the command followed by the fields in sorted key order,
 * appends the SDK app key, and hashes it with SHA-256. It stores the hash under "sign" in the same
 * map it returns.
 */
package com.branoro.msmartsdk.common.net.http;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 输入参数的封装类
 */
public class MSmartParameters {
	/**
	 * This map is returned directly by getParams and is replaced entirely by setParams.
	 */
	private Map<String, String> params;
	private String command;

	public MSmartParameters() {
		params = new HashMap<String, String>();
	}

	public MSmartParameters(String command) {
		params = new HashMap<String, String>();
		this.command = command;
	}

	public boolean containsKey(String key) {
		return params.containsKey(key);
	}

	public boolean containsValue(String value) {
		return params.containsValue(value);
	}

	public String getCommand() {
		return command;
	}

	public Map<String, String> getParams() {
		// An object made with the no-argument constructor has a null command, and StringBuilder
		// rejects that with a NullPointerException.
		StringBuilder sb = new StringBuilder(command);

		boolean isFirstElement = true;
		Object[] keys = params.keySet().toArray();
		// Sorting the keys fixes their order whatever the HashMap iteration order is, so the same
		// fields always give the same signature.
		Arrays.sort(keys);
		for (Object key : keys) {
			if(isFirstElement){
				isFirstElement = false;
			}else {
				sb.append("&");
			}

			String value = params.get(key);
			// The separator is appended before this check. For example, command "/v1/x" with a=1,
			// b="" and c=3 gives "/v1/xa=1&&c=3".
			if (TextUtils.isEmpty(value)) {
				continue;
			}

			sb.append(key + "=" + value);
		}

		// 日志中不输出AppKey
		LogUtils.i("begin generateSign :: " + sb.toString());
		// The app key is appended only after the log line, so it never appears in the log.
		sb.append(MSmartSDK.getInstance().getAppKey());
		String sign = Util.encodeSHA256(sb.toString());
		LogUtils.i("end generateSign :: " + sign);
		// The sign is stored in this map, so a later call would include it in its own signing
		// text. Call this once, after all fields are set.
		params.put("sign", sign);

		return params;
	}

	public Set<String> keySet() {
		return params.keySet();
	}

	public void put(String key, int value) {
		params.put(key, String.valueOf(value));
	}
	
	public void put(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void remove(String key) {
		if (containsKey(key)) {
			params.remove(key);
			params.remove(params.get(key));
		}
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public int size() {
		return params.size();
	}
}

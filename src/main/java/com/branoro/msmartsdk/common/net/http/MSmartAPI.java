/*
 * Base class for building signed request parameters. Subclasses start from getBaseParams or
 * getBaseParamsIn, add their own fields, then convert with getRequestParams. The conversion is the
 * step that signs them in MSmartParameters, so every field must be added before it. The SDK
 * singleton and its application context are captured in the constructor, so MSmartSDK must be
 * ready before an instance is created.
 */
package com.branoro.msmartsdk.common.net.http;

import android.content.Context;

import com.branoro.msmartsdk.common.externalLibs.asyncHttp.RequestParams;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 与服务器交互的API类
 */
public class MSmartAPI {
    public static final String SRC_VALUE = "0";// 自己平台该参数为0
    public static final String SRC_THIRD_VALUE = "1"; // 第三方平台该参数为1
    public static final String CLIENT_TYPE_PHONE = "1";

    public static final String FORMAT_XML = "1";
    public static final String FORMAT_JSON = "2";
    public static final String PUSH_TOKEN_DEFAULT_VALUE = "false";
    public static final String CLIENT_TYPE_PAD = "4";
    private static String logTag = MSmartAPI.class.getSimpleName();
	protected MSmartSDK sdk;
	protected Context mContext;
	/**
	 * Sent as the format field by both base parameter builders; it defaults to JSON.
	 */
	protected String mFormat = FORMAT_JSON;


	public MSmartAPI() {
		sdk = MSmartSDK.getInstance();
		mContext = sdk.getAppContext();
	}

	/**
	 * 生成完整请求命令
	 */
	public String generateCommand(String cmd) {
		// For example, "x" becomes "/v1/x". This string starts the text that MSmartParameters
		// signs, so the prefix is part of the signature.
		return "/v1/" + cmd;
	}

	/**
	 * 获取基本输入参数集合
	 *
	 * @param command 输入参数的命令请求名称
	 */
	public MSmartParameters getBaseParams(String command) {
		MSmartParameters params = new MSmartParameters(command);

		// The stamp is the device's local time as 14 digits, from year down to second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String stamp = formatter.format(curDate);

		params.put("format", mFormat);
		params.put("stamp", stamp);

		return params;
	}

	/**
	 * 内部API需要的参数集合
	 */
	public MSmartParameters getBaseParamsIn(String command) {
		MSmartParameters params = new MSmartParameters(command);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String stamp = formatter.format(curDate);
		// When no session id is stored this is an empty string, and empty values are left out of
		// the text that gets signed.
		String sessionId = (String) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_SESSION_ID, "");

		params.put("format", mFormat);
		params.put("stamp", stamp);
		params.put("src", sdk.getAppSrc());
		params.put("sessionId", sessionId);

		return params;
	}

	public RequestParams getRequestParams(MSmartParameters params) {
		// getParams computes the signature and stores it under "sign", so the map it returns
		// already holds the sign entry. That entry is copied into the request along with every
		// other field.
		Map<String, String> map = params.getParams();
		int size = map.size();
		RequestParams requestParams = new RequestParams();
		// Because getParams always adds sign, the map has at least one entry by this point.
		if (map != null && size > 0) {
			Object[] ks = map.keySet().toArray();

			for (Object k : ks) {
				requestParams.put((String) k, map.get(k));
				LogUtils.i("请求参数::" + k + "=" + map.get(k));
			}
		}
		return requestParams;
	}

}

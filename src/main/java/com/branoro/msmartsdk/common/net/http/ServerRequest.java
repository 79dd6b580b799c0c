/*
 * Builds the signed parameter sets for third-party user and device calls. Each method starts from
 * getBaseParams with a /v1/ command, adds appId and its own fields, then returns getRequestParams,
 * so signing always runs with every field in place. Tokens and identifiers pass through
 * Util.encodeWithAppKey before being stored, so the encoded forms are what get signed and sent.
 */
package com.branoro.msmartsdk.common.net.http;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.RequestParams;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;

/**
 * 服务器请求参数的构造类
 */
public class ServerRequest extends MSmartAPI {
	public  ServerRequest(){
		super();
	}

	/**
	 * 获取第三方用户对应的token
	 * @param thirdUserId   用户唯一标识符
	 */
	public RequestParams getToken(String thirdUserId) {
		MSmartParameters params = getBaseParams(generateCommand(Urls.command_third_user_token_get));
		params.put("appId", sdk.getAppId());
		// getBaseParams does not add src, so it is added here.
		params.put("src", sdk.getAppSrc());
		params.put("thirdUId", thirdUserId);
		return getRequestParams(params);
	}

	/**
	 * 第三方设备绑定
	 * @param accessToken 用于SDK访问凭证
	 */
	public RequestParams thirdDeviceBind(String accessToken, String physicalId, DataDevice device) {
		MSmartParameters params = getBaseParams(generateCommand(Urls.command_third_open_device_bind));
		params.put("accessToken", Util.encodeWithAppKey(accessToken));
		params.put("appId", sdk.getAppId());
		params.put("physicalId", Util.encodeWithAppKey(physicalId));//物理ID
		params.put("referPhysicalId", Util.encodeWithAppKey(device.getSN()));//设备SN
		params.put("deviceType", Util.convertDeviceTypeToString(device.getType()));//设备类型
		// The nickname is included only when it is non-empty.
		if(!TextUtils.isEmpty(device.getName())){
			params.put("deviceName", device.getName());//设备昵称
		}
		// The subtype goes through Util.shortToInt and is then sent as decimal text.
		params.put("modelNumber", Util.shortToInt(device.getSubType()) + "");
		// The format field is dropped before conversion, so this request is signed and sent
		// without it.
		if(params.containsKey("format")){
			params.remove("format");
		}
		return getRequestParams(params);
	}

	/**
	 * 获取第三方设备对应的产品型号
	 * @param accessToken 用于SDK访问凭证
	 */
	public RequestParams thirdDeviceModelGet(String accessToken, String physicalId, String deviceType, int isOTOC) {
		MSmartParameters params = getBaseParams(generateCommand(Urls.command_third_open_device_model_get));
		params.put("accessToken", Util.encodeWithAppKey(accessToken));
		params.put("appId", sdk.getAppId());
		params.put("physicalId", Util.encodeWithAppKey(physicalId));
		params.put("deviceType", deviceType);
		// Stored as decimal text through the int overload.
		params.put("isOTOC", isOTOC);//是否OTOC
		return getRequestParams(params);
	}

}

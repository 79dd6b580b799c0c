package com.weltetia.jdmanew.model;

import android.content.Context;
import android.os.Build;

import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields common to every report of this app and device.
 */
public class CommonInfoModel {

	private static CommonInfoModel instance;
	private final MaInitCommonInfo info;

	private CommonInfoModel(MaInitCommonInfo info) {
		this.info = info == null ? new MaInitCommonInfo() : info;
	}

	public static synchronized CommonInfoModel getInstance(Context context, MaInitCommonInfo info) {
		if (instance == null || (info != null && instance.info != info)) {
			instance = new CommonInfoModel(info);
		}
		return instance;
	}

	public JSONObject dataToJson(Context context, int bussinessType, String bp) {
		JSONObject json = new JSONObject();
		try {
			json.put("std", info.siteId);
			json.put("uuid", info.uuid);
			json.put("osp", info.osPlant);
			json.put("apv", info.appVersion);
			json.put("apc", info.appVersionC);
			json.put("bld", info.appBuild);
			json.put("chf", info.channelInfo);
			json.put("osv", spilitSubString(Build.VERSION.RELEASE, 12));
			json.put("mdl", spilitSubString(Build.MODEL, 30));
			json.put("typ", bussinessType);
			if (bp != null && bp.length() > 0) {
				json.put("bp", bp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** The user name as an MD5 hex digest, so no plain name leaves the device. */
	public static String getEncryptLoginUserName(String userName) {
		if (userName == null || userName.length() == 0) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(userName.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** At most maxLength characters of str; null gives "". */
	public static String spilitSubString(String str, int maxLength) {
		if (str == null) {
			return "";
		}
		return str.length() > maxLength ? str.substring(0, maxLength) : str;
	}
}

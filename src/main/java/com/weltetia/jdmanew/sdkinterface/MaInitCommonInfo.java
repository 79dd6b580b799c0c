/*
 * Holds the host app's identifying parameters and carries them into the reporting service as a
 * Parcelable, where JDMAService reads it from the bind intent's "commoninfo" extra; printInfo logs
 * every string field but not the map.
 */
package com.weltetia.jdmanew.sdkinterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;

import java.util.HashMap;

/**
 * 初始化参数
 */

public class MaInitCommonInfo implements Parcelable {
	public String uuid = "";
	public String siteId = "";
	public String osPlant = "";
	public String appVersion = "";
	public String appVersionC = "";
	public String appBuild = "";
	public String channelInfo = "";
	public String itemId = "";
	/**
	 * Extra key-value pairs; the no-argument constructor leaves this null.
	 */
	public HashMap<String, String> map;
	

	public MaInitCommonInfo() {
	}

	public void printInfo(String logTag) {
		MaCommonUtil.MaCommonUtilLog(logTag, "[uuid:" + uuid + "] [siteId:"
				+ siteId + "] [osPlant:" + osPlant + "] [appVersion:"
				+ appVersion + "] [appVersionC:" + appVersionC + "] [appBuild:"
				+ appBuild + "] [channelInfo:" + channelInfo + "] [itemId:" + itemId+"]");
	}

	public static final Creator<MaInitCommonInfo> CREATOR = new Creator<MaInitCommonInfo>() {
		public MaInitCommonInfo createFromParcel(Parcel in) {
			return new MaInitCommonInfo(in);
		}

		public MaInitCommonInfo[] newArray(int size) {
			return new MaInitCommonInfo[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one order without
	 * the other shifts every later value. A string written as null comes back as null, not as the
	 * empty default.
	 */
	public MaInitCommonInfo(Parcel in) {
		uuid = in.readString();
		siteId = in.readString();
		osPlant = in.readString();
		appVersion = in.readString();
		appVersionC = in.readString();
		appBuild = in.readString();
		channelInfo = in.readString();
		itemId = in.readString();
		map = in.readHashMap(HashMap.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(siteId);
		dest.writeString(osPlant);
		dest.writeString(appVersion);
		dest.writeString(appVersionC);
		dest.writeString(appBuild);
		dest.writeString(channelInfo);
		dest.writeString(itemId);
		dest.writeMap(map);
	}
}

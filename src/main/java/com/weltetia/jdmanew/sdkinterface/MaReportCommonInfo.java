/*
 * Bundles the fields of one report event as public strings that default to empty, with
 * bussinessType choosing the report kind; printInfo writes all of them to the log on one line.
 */
package com.weltetia.jdmanew.sdkinterface;

import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;

public class MaReportCommonInfo {
	public JDMaUtils.LogType bussinessType;
	public String curPage = "";
	public String lastPage = "";
	public String pin = "";
	public String loadTime = "";
	public String lon = "";
	public String lat = "";
	public String uidCat = "";
	public String interfParam = "";
	public String referParam = "";
	public String skuId = "";
	public String ordId = "";
	public String shopId = "";
	public String clickId = "";
	public String clickParam = "";
	public String targetPage = "";

	public MaReportCommonInfo() {
	}

	/**
	 * bussinessType has no default and toString is called on it here, so it must be set before
	 * this method runs.
	 */
	public void printInfo(String logTag) {
		MaCommonUtil.MaCommonUtilLog(logTag, "[bussinessType:" + bussinessType.toString() + "] [curPage:" + curPage
				+ "] [lastPage:" + lastPage + "] [pin:" + pin + "] [loadTime:" 
				+loadTime + "] [lon:" + lon   + "] [lat:" + lat + "] [uidCat:" + uidCat + "] [interfParam:"
				+ interfParam + "] [referParam:" + referParam + "] [skuId:" + skuId + "] [ordId:" + ordId
				+ "] [shopId:" + shopId + "] [clickId:" + clickId + "] [clickParam:" + clickParam + "] [targetPage:"
				+ targetPage + "]");
	}
}

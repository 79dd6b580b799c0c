package com.weltetia.jdmanew.common.utils;

/**
 * Campaign parameters carried from an m-page into the app.
 */
public class MparmInfo {
	public String mUtmSource = "";
	public String mUtmCampain = "";
	public String mUtmMedium = "";
	public String mUtmTerm = "";
	public String mAdk = "";
	public String mAds = "";
}

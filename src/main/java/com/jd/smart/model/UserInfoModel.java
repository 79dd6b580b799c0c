package com.jd.smart.model;

/**
 * The signed-in user as getUserInfo returns it: its picture url.
 */
public class UserInfoModel {
	private String photo_url;

	public String getPhoto_url() {
		return photo_url;
	}
}

package com.jd.smart.model;

/**
 * The signed-in user as getUserInfo returns it: nick name, picture url and level ("1".."n").
 */
public class UserInfoModel {
	private String nickname;
	private String photo_url;
	private String level;

	public String getNickname() {
		return nickname;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public String getLevel() {
		return level;
	}
}

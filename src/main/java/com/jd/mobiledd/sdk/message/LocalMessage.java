/*
 * A serializable value object that carries a status or action code, a description, the user's pin
 * and pwd, a message id, a database status and row id, and a map of extra data. The constants
 * below are the codes it can carry. code starts at -1, which matches none of the positive
 * constants, so a message built with the no-argument constructor carries no known code until one
 * is set.
 */
package com.jd.mobiledd.sdk.message;

import java.io.Serializable;
import java.util.HashMap;

public class LocalMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final int LOGIN_ACTION = 0x0001; // 发起登录
	public static final int CANCEL_LOGIN_ACTION = 0x0002; // 取消登录
	public static final int LOGOUT_ACTION = 0x0003; // 登出
	public static final int LOGIN_SUCCESS = 0X00C8; // 登陆成功
	public static final int LOGIN_FAILED_PIN_OR_PWD_WRONG = 0X00C9; // 登录失败，用户名或密码错误
	public static final int LOGIN_FAILED_TIME_OUT = 0X00CA; // 登录失败，请求超时
	public static final int REQUEST_SERVER_INFO_ERROR = 0X00CB; // 请求服务器消息出错
	public static final int THE_SOCKET_CLOSED = 0X00CC; // 网络关闭，无法连接
	public static final int DO_RELOGIN = 0X03E8; // 执行重登陆
	public static final int NO_SERVER_TO_CONNECT = 0X00CD; // 连接登录服务器IP失败
	public static final int NETWORK_SLOW = 0X00D2;//网络慢
	public static final int ON_LINE_INTERUPT = 0X00D0; // 在线连接中断
    public static final int OTHER_PLACE_LOGIN = 0X00D1; // 异地登陆

	public static final int NETWORK_AVAILABLE = 0X01F4; // 网络可用
	public static final int NETWORK_UNAVAILABLE = 0X01F5; // 网络不可用
	
	public int code = -1; // 状态码
	public String msg = null; // 描述
	public String pin = null;//自己的pin
	public String pwd = null;//自己的pwd
	public String msgid = null;
	
	public int msg_status ;//消息在DB中的状态
    public long _id;


	public HashMap<String, Object> dataMap = null; // 用于需要携带的一些信息
	
	public LocalMessage() {
		
	}
	
	/**
	 * Only code, msg and dataMap are set here. The map is stored by reference, so later changes
	 * the caller makes to it show through this message.
	 */
	public LocalMessage(int code, String msg, HashMap<String, Object> dataMap) {
		this.code = code;
		this.msg = msg;
		this.dataMap = dataMap;
	}

	@Override
	public String toString() {
		// Only code, msg and dataMap are printed; pin, pwd, msgid, msg_status and _id never appear
		// in this string.
		return "LocalMessage [code=" + code + ", msg=" + msg + ", dataMap="
				+ dataMap + "]";
	}
	
}

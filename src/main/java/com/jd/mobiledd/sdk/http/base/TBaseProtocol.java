/*
 * Base request type that defaults to GET and, through the putUrlSubjoins hook, adds a ptype query
 * parameter when ptype is non-empty.
 */
package com.jd.mobiledd.sdk.http.base;

import android.text.TextUtils;

import java.lang.reflect.Type;

/**
 * 功能说明：http请求基类.<br/>
 * 主要做一些默认的操作.
 */
public class TBaseProtocol extends HttpTaskRunner {
	
	public TBaseProtocol(Type type) {
		super(type);
		mMethod = HTTP_GET;// 默认是Get请求
	}
	
	/*
	 * 设置url.
	 */
	protected void setUrl() {
	}
	
	public String ptype;
	@Override
	public void putUrlSubjoins() {
		// A null or empty ptype adds nothing to the query.
		if (!TextUtils.isEmpty(ptype)) {			
			putUrlSubjoin("ptype", ptype);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void setArgs(Object... objs) {
		
	}
}

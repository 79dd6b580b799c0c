/*
 * Chat-history request: the constructor targets the log query URL with GET and ptype "chatlogs".
 * putUrlSubjoins adds the base parameters first, then the customer, vendor, paging, app, type, pin
 * and aid fields as query parameters. The start, end and waiter fields are not sent here.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.TBaseProtocol;

import java.lang.reflect.Type;

public class TBoGetHistory  extends TBaseProtocol{
	
	//IM协议参数customer，venderId，page，appId，type，pageSize，pin，aid，clientType
	private static final String REQUEST_HISTORY_URL = "/log/query.do?";

	public String customer;
	public String venderId;
	public int page;
	public String appId;
	public int type;
	public int pageSize;
	public String pin;
	public String aid;
	public String clientType;
	
	public String start;
	public String end;
	public String waiter;
	public TBoGetHistory(Type dataType) {
		super(dataType);
		mUrl = "http://log.example" + REQUEST_HISTORY_URL;
		mMethod = "GET";
		ptype = "chatlogs";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void putUrlSubjoins() {
		super.putUrlSubjoins();
		putUrlSubjoin("customer", customer);
		putUrlSubjoin("venderId", venderId);
		putUrlSubjoin("page", page);
		putUrlSubjoin("appId", appId);
		putUrlSubjoin("type", type);
		putUrlSubjoin("pageSize", pageSize);
		putUrlSubjoin("pin", pin);
		putUrlSubjoin("aid", aid);
		// Sends the literal "android" rather than the clientType field.
		putUrlSubjoin("clientType", "android");
	}

	/**
	 * No body, since the request is a GET.
	 */
	@Override
	public void putBodies() {
		
	}
}

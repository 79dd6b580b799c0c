/*
 * Product-info request: a GET to the product URL with ptype "product.getProduct2". putUrlSubjoins
 * adds the app id, token, pin, a fixed "android" client type, the product id and ptype. It does
 * not call super.putUrlSubjoins, so only these six parameters are added here.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.TBaseProtocol;

import java.lang.reflect.Type;

public class TBoGetProductInfo extends TBaseProtocol {

	// 商品信息协议参数pid,ptype,appId,clientType,token,_pin_
	private static final String REQUEST_PRODUCT_URL = "/request.do?";

	public String mAppId;
	public String mToken;
	public String mPin;
	public String mClientType;
	public long mPid;

	public TBoGetProductInfo(Type dataType) {
		super(dataType);
		mUrl = "http://soa.example" + REQUEST_PRODUCT_URL;
		mMethod = "GET";
		ptype = "product.getProduct2";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("appId", mAppId);
		putUrlSubjoin("_token_", mToken);
		putUrlSubjoin("_pin_", mPin);
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("pid", mPid);
		putUrlSubjoin("ptype", ptype);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void putBodies() {

	}
}

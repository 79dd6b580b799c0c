/*
 * Describes a vendor-info query: a GET to request.do with ptype "vender.getVender". Its m-prefixed
 * fields are sent under the same parameter names the other request.do classes use.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.TBaseProtocol;

import java.lang.reflect.Type;

/**
 * Description: 获取商家信息
 */
public class TBoWaiterInfo extends TBaseProtocol {
    private static final String REQUEST_WAITER_URL = "/request.do?";
    public String mToken;
    public String mPin;
    public String mAppId;
    public String mClientType;
    public String mVenderId;

    public TBoWaiterInfo(Type type) {
        super(type);
        mUrl = "http://soa.example" + REQUEST_WAITER_URL;
        mMethod = "GET";
        ptype = "vender.getVender";
    }

    @Override
    public void putBodies() {
    }

    @Override
    public void putUrlSubjoins() {
        // The base version runs first. Unlike the sibling request.do classes, this override does
        // not pass ptype itself.
        super.putUrlSubjoins();
        putUrlSubjoin("appId", mAppId);
        putUrlSubjoin("_token_", mToken);
        putUrlSubjoin("_pin_", mPin);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("venderId", mVenderId);
    }
}

/*
 * Describes a lookup of user info by pin: a GET to request.do with ptype "user.byPin". It sends
 * appId, _token_, _pin_, a fixed client type and pin as query parameters, and no body.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.TBaseProtocol;

import java.lang.reflect.Type;

/**
 * @ClassName: TBoUserInfo
 * @Description:按照pin查询用户信息
 */
public class TBoUserInfo extends TBaseProtocol {
    private static final String REQUEST_USER_URL = "/request.do?";
    public String _pin_;
    public String _token_;
    public String appId;
    public String clientType;

    public String pin;

    public TBoUserInfo(Type type) {
        super(type);
        mUrl = "http://soa.example" + REQUEST_USER_URL;
        mMethod = "GET";
        ptype = "user.byPin";
    }

    @Override
    public void putBodies() {
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("ptype", ptype);
        putUrlSubjoin("appId", appId);
        putUrlSubjoin("_token_", _token_);
        putUrlSubjoin("_pin_", _pin_);
        // 客户端类型
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", pin);
    }
}

/*
 * Describes a paged order-list query sent as a GET to the request.do endpoint with ptype
 * "order.getOrderByPage". Callers fill the public fields, and putUrlSubjoins passes them on as
 * query parameters with no request body.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.TBaseProtocol;

import java.lang.reflect.Type;

/**
 * @ClassName: TBoOrderList
 * @Description: 分页查询订单列表
 */
public class TBoOrderList extends TBaseProtocol {
    private static final String REQUEST_ORDER_URL = "/request.do?";
    public String _pin_;
    public String _token_;
    public String appId;
    public String clientType;
    public String pin;
    public int page;
    public int pageSize;

    public TBoOrderList(Type type) {
        super(type);
        mUrl = "http://soa.example" + REQUEST_ORDER_URL;
        mMethod = "GET";
        ptype = "order.getOrderByPage";
    }

    @Override
    public void putBodies() {
    }

    @Override
    public void putUrlSubjoins() {
        // page and pageSize go out as ints exactly as set, so a fresh instance sends 0 for both
        // because int fields default to zero.
        putUrlSubjoin("ptype", ptype);
        putUrlSubjoin("appId", appId);
        putUrlSubjoin("_token_", _token_);
        putUrlSubjoin("_pin_", _pin_);
        // 客户端类型
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("page", page);
        putUrlSubjoin("pageSize", pageSize);
    }
}

/*
 * Describes an error-log report posted to the client log endpoint. Every value travels as a query
 * parameter, putBodies adds nothing, and unlike the request.do classes it sets no ptype.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.http.base.TBaseProtocol;

import java.lang.reflect.Type;

/**
 * @ClassName: TBoUpLoadExce
 * @Description:上传报错日志
 */
public class TBoUpLoadExce extends TBaseProtocol {

    public String pin;
    public String sid;
    public String api;
    public String errorType;
    public String msgID;
    public String version;
    public String protocolType;
    public String clienttype;
    public String remark;
    public String netType;

    public TBoUpLoadExce(Type type) {
        super(type);
        mUrl = "http://log.example" + "/client/clientlog/netApi.action?";
        mMethod = "POST";
    }

    @Override
    public void putBodies() {
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("api", api);
        // 客户端类型
        putUrlSubjoin("clienttype", clienttype);
        putUrlSubjoin("protocolType", protocolType);
        putUrlSubjoin("version", version);
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("sid", sid);
        // errorType, msgID and remark are optional. TextUtils.isEmpty is true for null or "", so
        // such values are left out entirely, while the other parameters are passed even when null.
        if (!TextUtils.isEmpty(errorType)) {
            putUrlSubjoin("errorType", errorType);
        }
        if (!TextUtils.isEmpty(msgID)) {
            putUrlSubjoin("msgID", msgID);
        }
        if (!TextUtils.isEmpty(remark)) {
            putUrlSubjoin("remark", remark);
        }
        putUrlSubjoin("netType", netType);
    }
}

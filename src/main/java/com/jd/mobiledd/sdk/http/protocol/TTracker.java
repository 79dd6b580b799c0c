package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.TBaseProtocol;

import java.lang.reflect.Type;

/**
 * Asks the chat tracker which chat servers (TCP hosts and ports) and web domains to use.
 */
public class TTracker extends TBaseProtocol {

    private static final String TRACKER_URL = "http://tracker.example/tracker.do?";

    private final String pin;
    private final String version;

    public TTracker(String pin, String version, Type type) {
        super(type);
        this.pin = pin;
        this.version = version;
        mUrl = TRACKER_URL;
        mMethod = HTTP_GET;
        ptype = "tracker";
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("version", version);
    }
}

package com.weltetia.cloud.jdpush.entity;

import org.json.JSONObject;

/**
 * An app that uses the shared push connection: its id, package, registration id and secret.
 */
public class PushApp {
    private String appId;
    private String name;
    private String packeage;
    private String rid;
    private String sceretKey;
    private boolean registed;
    private boolean del;
    private String createTime;
    private String updateTime;

    /** Reads the app info another app's push client broadcast; unreadable text gives null. */
    public static PushApp fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            PushApp app = new PushApp();
            app.appId = o.optString("appid");
            app.name = o.optString("name");
            app.packeage = o.optString("packeage", o.optString("pkg"));
            app.rid = o.optString("rid");
            app.sceretKey = o.optString("sceretkey");
            app.registed = o.optBoolean("registed");
            app.del = o.optBoolean("del");
            app.createTime = o.optString("createTime");
            app.updateTime = o.optString("updateTime");
            return app;
        } catch (Exception e) {
            return null;
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public String getPackeage() {
        return packeage;
    }

    public void setPackeage(String packeage) {
        this.packeage = packeage;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSceretkey() {
        return sceretKey;
    }

    public void setSceretKey(String sceretKey) {
        this.sceretKey = sceretKey;
    }

    public boolean isRegisted() {
        return registed;
    }

    public void setRegisted(boolean registed) {
        this.registed = registed;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}

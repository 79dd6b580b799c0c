package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in: the backend endpoints of the account part (user centre, body profile, usage record,
 * settings, feedback), answering from the backend stand-in's {@link Store}:
 * <ul>
 * <li>getUserInfo: store object "user_info" (nickname, photo_url, level);</li>
 * <li>getUserDetail / addUserDetail: store object "user_detail" (sex, birthday, height, weight,
 * labor_type, sport_steps_goal, each "" until saved; exist once something was saved); a field
 * sent as empty or "null" keeps its value;</li>
 * <li>queryOPlog / clearLog: store list "usage_records" ({time, device_name, operation}), newest
 * first, pageSize at a time, older than startTime;</li>
 * <li>findSmartByPlatform: store object "app_version" (versionCode, upgrade, url, changes);</li>
 * <li>feedback / configFeedback: appended to store list "feedback";</li>
 * <li>logout, unbindPushRegid: counted / forgotten in the store.</li>
 * </ul>
 */
public class AccountRoutes implements Routes {
    static final String[] DETAIL_FIELDS = {"sex", "birthday", "height", "weight", "labor_type", "sport_steps_goal"};

    public void register(final BackendServer server) {
        final Store store = server.store();
        server.on("/c/service/getUserInfo", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject info = store.object("user_info");
                synchronized (store) {
                    if (!info.has("nickname")) {
                        info.put("nickname", "京东用户");
                        info.put("photo_url", "");
                        info.put("level", "1");
                    }
                    return Reply.ok(new JSONObject(info.toString()));
                }
            }
        });
        server.on("/h/service/getUserDetail", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject detail = store.object("user_detail");
                synchronized (store) {
                    JSONObject result = new JSONObject(detail.toString());
                    for (String field : DETAIL_FIELDS) {
                        result.put(field, detail.optString(field, ""));
                    }
                    result.put("exist", detail.length() > 0);
                    return Reply.ok(result);
                }
            }
        });
        server.on("/h/service/addUserDetail", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject detail = store.object("user_detail");
                JSONObject params = request.params();
                synchronized (store) {
                    for (String field : DETAIL_FIELDS) {
                        String value = params.optString(field, "");
                        if (value.length() > 0 && !"null".equals(value)) {
                            detail.put(field, value);
                        }
                    }
                    return Reply.ok(new JSONObject(detail.toString()));
                }
            }
        });
        server.on("/c/service/queryOPlog", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray records = store.list("usage_records");
                int pageSize = request.params().optInt("pageSize", 20);
                long startTime = request.params().optLong("startTime", Long.MAX_VALUE);
                JSONArray page = new JSONArray();
                synchronized (store) {
                    for (int i = 0; i < records.length() && page.length() < pageSize; i++) {
                        JSONObject record = records.getJSONObject(i);
                        if (record.optLong("time") < startTime) {
                            page.put(record);
                        }
                    }
                }
                return Reply.ok(page);
            }
        });
        server.on("/c/service/clearLog", new Handler() {
            public Reply handle(Request request) {
                store.put("usage_records", new JSONArray());
                return Reply.ok(null);
            }
        });
        server.on("/c/service/findSmartByPlatform", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject version = store.object("app_version");
                synchronized (store) {
                    if (!version.has("versionCode")) {
                        version.put("versionCode", "1");
                        version.put("upgrade", "301");
                        version.put("url", "https://update.example/smart_device.apk");
                        version.put("changes", "");
                    }
                    return Reply.ok(new JSONObject(version.toString()));
                }
            }
        });
        Handler feedback = new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject entry = new JSONObject();
                for (Iterator<String> it = request.params().keys(); it.hasNext(); ) {
                    String key = it.next();
                    entry.put(key, request.params().get(key));
                }
                entry.put("path", request.path);
                JSONArray list = store.list("feedback");
                synchronized (store) {
                    list.put(entry);
                }
                return Reply.ok(null);
            }
        };
        server.on("/c/service/feedback", feedback);
        server.on("/c/service/configFeedback", feedback);
        server.on("/c/service/logout", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject session = store.object("session");
                synchronized (store) {
                    session.put("logouts", session.optInt("logouts") + 1);
                }
                return Reply.ok(null);
            }
        });
        server.on("/f/service/unbindPushRegid", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject session = store.object("session");
                synchronized (store) {
                    session.put("unbound_regid", request.param("regId", ""));
                }
                return Reply.ok(null);
            }
        });
    }
}

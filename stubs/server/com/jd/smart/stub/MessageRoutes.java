package com.jd.smart.stub;

import com.jd.smart.stub.chat.ChatServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in: the backend endpoints of the message centre, the message lists and the message
 * switches. Messages are kept in the store list "messages" ({msg_id, msg_type, msg_subType,
 * title, content, create_date, feed_id, url, readed}); types: "01" device, "02" linkage,
 * "03"/"04"/"05" promotion, "10" system (the lists send them without the leading zero). A few are seeded on first use, and {@link #add} adds one (as the backend
 * does when a device or rule reports). Switches are kept in the store object "msg_switches".
 * The centre's device rows are the feeds with messages, each the user's device (DeviceRoutes) or,
 * no longer the user's, unbound; its customer-service row is read from the chat stand-in.
 */
public class MessageRoutes implements Routes {

    static final String[] PROMOTION = {"3", "4", "5"};
    private Store store;

    public void register(final BackendServer server) {
        store = server.store();

        // The message centre: one row per message source with its unread count and latest message.
        server.on("/f/service/checkNewMsgV2", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    return Reply.ok(centre());
                }
            }
        });
        server.on("/f/service/getDeviceMessage", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.ok(new JSONObject().put("msgs", page(request, new String[]{"1"}, request.param("feed_id", ""))).toString());
            }
        });
        server.on("/f/service/getIFTTTMessage", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.ok(new JSONObject().put("msgs", page(request, new String[]{"2"}, null)).toString());
            }
        });
        server.on("/f/service/getMessageCtr", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.ok(new JSONObject().put("msgs", page(request, PROMOTION, null)).toString());
            }
        });
        server.on("/f/service/getMessageByType", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.ok(page(request, new String[]{request.param("msg_type", "10")}, null).toString());
            }
        });
        Handler readed = new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray types = new JSONArray(request.param("msg_types", "[]"));
                String feed = request.param("feed_id", "");
                synchronized (store) {
                    JSONArray messages = messages();
                    // without a feed, the one of the message named (a device's alerts send its newest)
                    JSONObject named = AutomationRoutes.find(messages, "msg_id", request.param("msg_id", ""));
                    feed = feed.isEmpty() && named != null ? named.optString("feed_id") : feed;
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject m = messages.getJSONObject(i);
                        for (int t = 0; t < types.length(); t++) {
                            if (sameType(m.optString("msg_type"), types.getString(t))
                                    && (feed.isEmpty() || feed.equals(m.optString("feed_id")))) {
                                m.put("readed", true);
                            }
                        }
                    }
                }
                return Reply.ok("");
            }
        };
        server.on("/f/service/readedMsgByTypesV2", readed);
        server.on("/f/service/readedMsgByTypes", readed);
        server.on("/f/service/deleteMsgById", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    AutomationRoutes.remove(messages(), "msg_id", request.param("msg_id", ""));
                }
                return Reply.ok("");
            }
        });
        server.on("/f/service/getCustomerServiceMsg", new Handler() {
            public Reply handle(Request request) throws Exception {
                // the waiter's newest message, and how many came after the user last wrote
                JSONObject newest = null;
                int num = 0;
                for (JSONObject e : ChatServer.start().exchanges()) {
                    num = e.optBoolean("servicesend") ? num + 1 : 0;
                    newest = e.optBoolean("servicesend") ? e : newest;
                }
                return Reply.ok(new JSONObject().put("num", num).put("content", newest == null ? "" : newest.optString("content"))
                        .put("date", newest == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                                .format(new Date(newest.optLong("created")))).toString());
            }
        });

        // ---- switches ----
        server.on("/f/service/getUserPushMsgSetting", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject s = switches("push");
                JSONObject detail = new JSONObject().put("biz_info", s.optString("biz_info", "1")).put("sys_info", s.optString("sys_info", "1"));
                return Reply.ok(new JSONObject().put("detail_received", detail.toString()).put("total_received", "1").toString());
            }
        });
        server.on("/f/service/setUserPushMsgSetting", new Handler() {
            public Reply handle(Request request) throws Exception {
                merge(switches("push"), request.params().opt("settings"));
                return Reply.ok("");
            }
        });
        server.on("/f/service/getUserIFTTTPushMsgSetting", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray ids = new JSONArray(request.param("ifttt_ids", "[]"));
                JSONObject s = switches("ifttt");
                JSONArray out = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    out.put(new JSONObject().put("IFTTT_ID", ids.getString(i)).put("value", s.optString(ids.getString(i), "1")));
                }
                return Reply.ok(new JSONObject().put("detail_received", out.toString()).put("total_received", "1").toString());
            }
        });
        server.on("/f/service/setUserIFTTTTMsgSetting", new Handler() {
            public Reply handle(Request request) throws Exception {
                merge(switches("ifttt"), request.params().opt("settings"));
                return Reply.ok("");
            }
        });
        server.on("/f/service/getUserDevicePushMsgSetting", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject s = switches("device_" + request.param("feed_id", ""));
                JSONArray out = new JSONArray();
                String[][] conditions = {{"1", "设备离线"}, {"2", "设备告警"}};
                for (String[] c : conditions) {
                    out.put(new JSONObject().put("condition_id", c[0]).put("condition_name", c[1]).put("value", s.optString(c[0], "1")));
                }
                return Reply.ok(new JSONObject().put("detail_received", out.toString()).put("total_received", "1").toString());
            }
        });
        server.on("/f/service/setUserDevicePushMsgSetting", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject s = switches("device_" + request.param("feed_id", ""));
                JSONArray settings = new JSONArray(request.param("settings", "[]"));
                synchronized (store) {
                    for (int i = 0; i < settings.length(); i++) {
                        s.put(settings.getJSONObject(i).optString("condition_id"), settings.getJSONObject(i).optString("value"));
                    }
                }
                return Reply.ok("");
            }
        });
        server.on("/f/service/getUserMsgConfig", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject s = switches("source");
                JSONArray devices = new JSONArray();
                JSONArray ifttt = new JSONArray();
                synchronized (store) {
                    JSONArray list = new AutomationRoutes().devicesOf(store);
                    for (int i = 0; i < list.length(); i++) {
                        String id = list.getJSONObject(i).optString("feed_id");
                        devices.put(new JSONObject().put("id", id).put("name", list.getJSONObject(i).optString("device_name"))
                                .put("status", s.optString("1_" + id, "1")));
                    }
                    JSONArray rules = store.list("ifttt");
                    for (int i = 0; i < rules.length(); i++) {
                        String id = rules.getJSONObject(i).optString("ifttt_id");
                        ifttt.put(new JSONObject().put("id", id).put("name", rules.getJSONObject(i).optString("name"))
                                .put("status", s.optString("2_" + id, "1")));
                    }
                }
                JSONObject config = new JSONObject().put("device_config", devices.toString()).put("ifttt_config", ifttt.toString());
                return Reply.ok(new JSONObject().put("msg_config", config.toString()).toString());
            }
        });
        server.on("/f/service/setUserMsgConfig", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    switches("source").put(request.param("type", "") + "_" + request.param("id", ""), request.param("status", "1"));
                }
                return Reply.ok("");
            }
        });
    }

    /** Adds a message as the backend would when a device, a rule or an operator sends one. */
    public static JSONObject add(Store store, String type, String feedId, String title, String content) throws Exception {
        synchronized (store) {
            JSONObject m = new JSONObject();
            m.put("msg_id", String.valueOf(1000 + store.nextId("message")));
            m.put("msg_type", type.length() == 1 ? "0" + type : type);
            m.put("msg_priority", "0");
            m.put("msg_subType", "1".equals(type) ? "101" : "0");
            m.put("title", title);
            m.put("content", content);
            m.put("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            m.put("feed_id", feedId == null ? "" : feedId);
            m.put("url", "");
            m.put("readed", false);
            store.list("messages").put(m);
            return m;
        }
    }

    private JSONArray messages() throws Exception {
        JSONArray list = store.list("messages");
        if (list.length() == 0 && !Boolean.TRUE.equals(store.get("messages_seeded"))) {
            store.put("messages_seeded", true);
            add(store, "1", "1001", "台灯", "台灯已开启");
            add(store, "1", "1001", "台灯", "台灯已关闭");
            add(store, "2", "", "互联提醒", "回家模式已执行");
            add(store, "3", "", "微联活动", "新品智能设备限时优惠");
            add(store, "10", "", "系统消息", "欢迎使用微联");
        }
        return list;
    }

    private JSONObject switches(String name) {
        JSONObject all = store.object("msg_switches");
        synchronized (store) {
            if (!all.has(name)) {
                try {
                    all.put(name, new JSONObject());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return all.optJSONObject(name);
        }
    }

    private void merge(JSONObject into, Object settings) throws Exception {
        JSONObject s = settings instanceof JSONObject ? (JSONObject) settings : new JSONObject(String.valueOf(settings));
        synchronized (store) {
            for (Iterator<String> it = s.keys(); it.hasNext(); ) {
                String key = it.next();
                into.put(key, String.valueOf(s.get(key)));
            }
        }
    }

    /** Types are compared as numbers: the lists send "1", the messages carry "01". */
    static boolean sameType(String a, String b) {
        try {
            return Integer.parseInt(a.trim()) == Integer.parseInt(b.trim());
        } catch (NumberFormatException e) {
            return a.equals(b);
        }
    }

    private static boolean isType(JSONObject m, String[] types) {
        for (String t : types) {
            if (sameType(t, m.optString("msg_type"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Newest first; msg_id, when given, is the last one the app has, and the page holds older ones.
     */
    private JSONArray page(Request request, String[] types, String feed) throws Exception {
        String after = request.param("msg_id", "");
        JSONArray out = new JSONArray();
        synchronized (store) {
            JSONArray messages = messages();
            for (int i = messages.length() - 1; i >= 0 && out.length() < 20; i--) {
                JSONObject m = messages.getJSONObject(i);
                if (!isType(m, types) || (feed != null && !feed.isEmpty() && !feed.equals(m.optString("feed_id")))) {
                    continue;
                }
                if (!after.isEmpty() && !"null".equals(after) && Long.parseLong(m.getString("msg_id")) >= Long.parseLong(after)) {
                    continue;
                }
                out.put(new JSONObject(m.toString()));
            }
        }
        return out;
    }

    private JSONObject centre() throws Exception {
        JSONArray messages = messages();
        JSONArray rows = new JSONArray();
        int total = 0;
        // A row per feed with device messages: the user's device, or unbound when it is no longer the user's.
        Set<String> feeds = new LinkedHashSet<String>();
        for (int i = 0; i < messages.length(); i++) {
            if (isType(messages.getJSONObject(i), new String[]{"1"})) {
                feeds.add(messages.getJSONObject(i).optString("feed_id"));
            }
        }
        for (String feed : feeds) {
            JSONObject device = DeviceRoutes.find(feed);
            JSONObject row = row(messages, new String[]{"1"}, feed, 1, device == null ? null : device.optString("device_name"));
            if (row != null) {
                row.put("feed_id", feed).put("device_name", row.optString("title"))
                        .put("binding", device != null).put("img", device == null ? "" : device.optString("p_img_url"));
                rows.put(row);
            }
        }
        // Linkage, promotion and system rows are always shown, with their title when empty.
        Object[][] fixed = {{new String[]{"2"}, 2, "互联提醒"}, {PROMOTION, 3, "微联活动"}, {new String[]{"10"}, 10, "系统消息"}};
        for (Object[] f : fixed) {
            JSONObject r = row(messages, (String[]) f[0], null, (Integer) f[1], (String) f[2]);
            rows.put(r != null ? r : new JSONObject().put("type", f[1]).put("title", f[2]));
        }
        for (int i = 0; i < rows.length(); i++) {
            total += rows.getJSONObject(i).optInt("unread");
        }
        return new JSONObject().put("total", total).put("list", rows);
    }

    private static JSONObject row(JSONArray messages, String[] types, String feed, int type, String title) throws Exception {
        JSONObject latest = null;
        int unread = 0;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (!isType(m, types) || (feed != null && !feed.equals(m.optString("feed_id")))) {
                continue;
            }
            latest = m;
            if (!m.optBoolean("readed")) {
                unread++;
            }
        }
        if (latest == null) {
            return null;
        }
        return new JSONObject().put("type", type).put("title", title == null ? latest.optString("title") : title).put("unread", unread)
                .put("content", latest.optString("content")).put("create_date", latest.optString("create_date"));
    }
}

package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the backend endpoints of device linkage rules ("ifttt"): create, list, modify, switch
 * and delete, kept in the store list "ifttt". Registered by {@link AutomationRoutes}, whose
 * devices the rules' trigger and response entries name.
 */
public class LinkageRoutes {

    void register(final BackendServer server, final AutomationRoutes automation) {
        final Store store = server.store();

        server.on("/f/service/creatIfttt", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject p = request.params();
                if (p.optString("name").trim().isEmpty()) {
                    return Reply.error("1", "请输入互联名称");
                }
                JSONObject rule = new JSONObject();
                synchronized (store) {
                    rule.put("ifttt_id", String.valueOf(store.nextId("ifttt")));
                    fill(rule, p, automation);
                    rule.put("ifttt_status", p.optString("ifttt_status", "1"));
                    store.list("ifttt").put(rule);
                }
                return Reply.ok(new JSONObject().put("ifttt_id", rule.get("ifttt_id")).toString());
            }
        });
        server.on("/f/service/modifyIfttt", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject p = request.params();
                synchronized (store) {
                    JSONObject rule = AutomationRoutes.find(store.list("ifttt"), "ifttt_id", p.optString("ifttt_id"));
                    if (rule == null) {
                        return Reply.error("404", "互联不存在");
                    }
                    fill(rule, p, automation);
                }
                return Reply.ok("");
            }
        });
        server.on("/f/service/getIftttList", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONArray list = new JSONArray(store.list("ifttt").toString());
                    // each rule's devices by the names and online status they have now (a device renamed or gone offline after the rule was saved)
                    for (int i = 0; i < list.length(); i++) {
                        for (String part : new String[]{"trigger", "response"}) {
                            JSONArray entries = list.getJSONObject(i).optJSONArray(part);
                            for (int j = 0; entries != null && j < entries.length(); j++) {
                                JSONObject device = DeviceRoutes.find(entries.getJSONObject(j).optString("feed_id"));
                                if (device != null) {
                                    entries.getJSONObject(j).put("device_name", device.optString("device_name")).put("dev_status", device.optString("status"));
                                }
                            }
                        }
                    }
                    return Reply.ok(new JSONObject().put("list", list).toString());
                }
            }
        });
        server.on("/f/service/controllIfttt", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONObject rule = AutomationRoutes.find(store.list("ifttt"), "ifttt_id", request.param("ifttt_id", ""));
                    if (rule == null) {
                        return Reply.error("404", "互联不存在");
                    }
                    rule.put("ifttt_status", request.param("switch", "0"));
                }
                return Reply.ok("");
            }
        });
        server.on("/f/service/deleteIfttt", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray ids = request.body.trim().startsWith("[") ? new JSONArray(request.body)
                        : new JSONArray().put(request.params());
                synchronized (store) {
                    for (int i = 0; i < ids.length(); i++) {
                        Object o = ids.get(i);
                        String id = o instanceof JSONObject ? ((JSONObject) o).optString("ifttt_id") : String.valueOf(o);
                        AutomationRoutes.remove(store.list("ifttt"), "ifttt_id", id);
                    }
                }
                return Reply.ok("");
            }
        });
    }

    /** Copies the rule's fields and names each trigger/response device from the device list. */
    private static void fill(JSONObject rule, JSONObject p, AutomationRoutes automation) throws Exception {
        rule.put("name", p.optString("name", rule.optString("name")));
        for (String part : new String[]{"trigger", "response"}) {
            if (!p.has(part)) {
                continue;
            }
            Object v = p.get(part);
            JSONArray entries = v instanceof JSONArray ? (JSONArray) v : new JSONArray(String.valueOf(v));
            for (int i = 0; i < entries.length(); i++) {
                JSONObject e = entries.getJSONObject(i);
                JSONObject device = AutomationRoutes.find(automation.devices(), "feed_id", e.optString("feed_id"));
                if (device != null) {
                    e.put("device_name", device.optString("device_name"));
                    e.put("p_img_url", device.optString("p_img_url"));
                    // the stream's name, values and unit, as the list shows them and the edit screens read them
                    JSONObject stream = AutomationRoutes.find(device.getJSONArray("stream"), "stream_id", e.optString("stream_id"));
                    for (String key : new String[]{"stream_name", "value_des", "value_type", "symbol"}) {
                        if (stream != null && e.isNull(key)) {
                            e.put(key, stream.opt(key));
                        }
                    }
                }
                e.put("dev_status", "1");
            }
            rule.put(part, entries);
        }
        if (p.has("logic")) {
            rule.put("logic", p.get("logic"));
        }
        if (p.has("push_message")) {
            rule.put("push_message", p.get("push_message"));
        }
        if (p.has("ifttt_status")) {
            rule.put("ifttt_status", p.optString("ifttt_status"));
        }
    }
}

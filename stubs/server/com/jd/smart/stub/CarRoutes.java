package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the backend endpoints of the car devices (product type -3: activity.cloud_car.*).
 * It keeps the user's car devices in memory (store list "car_devices", seeded on first use with
 * two car boxes 3001 and 3002), the default car device per product type (store object
 * "default_devices"), and answers getCarFeedback with a car check report (type 3: score, the
 * state of each car system and the diagnostics of each) and driving data (type 1), the same for
 * every car device. Unbinding one (unbindDevice) is answered by DeviceRoutes.
 */
public class CarRoutes implements Routes {

    static Store store;

    public void register(final BackendServer server) {
        store = server.store();

        // The devices of one product type, as one group (DeviceModel) with pro_type.
        server.on("/f/service/getDeviceListByType", new Handler() {
            public Reply handle(Request request) throws Exception {
                String type = request.param("type", "");
                JSONArray list = new JSONArray();
                synchronized (store) {
                    if ("-3".equals(type)) {
                        JSONArray cars = cars();
                        for (int i = 0; i < cars.length(); i++) {
                            list.put(new JSONObject(cars.getJSONObject(i).toString()));
                        }
                    }
                }
                JSONObject group = new JSONObject();
                group.put("name", "-3".equals(type) ? "车载设备" : "设备");
                group.put("count", list.length());
                group.put("pro_type", type);
                group.put("list", list);
                return Reply.ok(new JSONArray().put(group));
            }
        });

        server.on("/f/service/getUserDefaultDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                String type = request.param("product_type", "");
                synchronized (store) {
                    String feed = store.object("default_devices").optString(type, null);
                    if (feed == null && "-3".equals(type) && cars().length() > 0) {
                        feed = cars().getJSONObject(0).optString("feed_id");
                    }
                    if (feed == null || find(feed) == null) {
                        return Reply.error("2001", "没有默认设备");
                    }
                    return Reply.ok(new JSONObject().put("feed_id", feed));
                }
            }
        });

        server.on("/f/service/setUserDefaultDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feed = request.param("feed_id", "");
                synchronized (store) {
                    if (find(feed) == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                    store.object("default_devices").put(request.param("product_type", ""), feed);
                }
                return Reply.ok(new JSONObject().put("feed_id", feed));
            }
        });

        server.on("/f/service/getCarFeedback", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    if (find(request.param("feed_id", "")) == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                }
                JSONObject result = new JSONObject();
                result.put("diagnostic_score", data(new JSONArray()
                        .put(new JSONObject().put("score", "86").put("desc", "车况良好"))));
                result.put("diagnostic_report", data(new JSONArray()
                        .put(system("engine", "发动机系统", "异常"))
                        .put(system("brake", "制动系统", "正常"))
                        .put(system("power", "电源系统", "正常"))));
                JSONObject details = new JSONObject();
                details.put("engine", data(new JSONArray()
                        .put(new JSONObject().put("type_name", "发动机系统").put("record_timestamp", "2016-08-01 09:30")
                                .put("fault_code", "P0301").put("fault_level", "一般")
                                .put("suggestion", "一号气缸缺火，请检查火花塞"))));
                details.put("brake", data(new JSONArray()));
                details.put("power", data(new JSONArray()));
                result.put("diagnostic_details", details);
                result.put("driver_data", data(new JSONArray()
                        .put(new JSONObject().put("name", "行驶里程").put("value", "326").put("unit", "公里"))
                        .put(new JSONObject().put("name", "驾驶时长").put("value", "9.5").put("unit", "小时"))
                        .put(new JSONObject().put("name", "平均油耗").put("value", "7.8").put("unit", "升/百公里"))));
                result.put("driver_analyze", data(new JSONArray()
                        .put(custom("82", "第120名", "+3", "76%"))
                        .put(custom("88", "第86名", "-2", "81%"))
                        .put(custom("79", "第210名", "0", "64%"))));
                return Reply.ok(result);
            }
        });
    }

    private static JSONObject data(JSONArray items) throws Exception {
        return new JSONObject().put("resp_data", items);
    }

    private static JSONObject system(String id, String name, String value) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("value", value);
    }

    private static JSONObject custom(String status, String ranking, String change, String exceed) throws Exception {
        return new JSONObject().put("status", status).put("ranking", ranking).put("change", change).put("exceed", exceed);
    }

    /** The user's car devices (seeded on first use). */
    static JSONArray cars() throws Exception {
        JSONArray list = store.list("car_devices");
        if (list.length() == 0 && store.get("car_devices_seeded") == null) {
            store.put("car_devices_seeded", Boolean.TRUE);
            list.put(car("3001", "车载智能盒子"));
            list.put(car("3002", "行车记录仪"));
        }
        return list;
    }

    private static JSONObject car(String feed, String name) throws Exception {
        JSONObject d = new JSONObject();
        d.put("feed_id", feed);
        d.put("device_id", "car" + feed);
        d.put("device_name", name);
        d.put("product_id", "p3000");
        d.put("cid", "-3");
        d.put("pro_type", "-3");
        d.put("status", "1");
        return d;
    }

    static JSONObject find(String feed) throws Exception {
        JSONArray cars = cars();
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).optString("feed_id").equals(feed)) {
                return cars.getJSONObject(i);
            }
        }
        return null;
    }
}

package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the backend endpoints of the car devices (product type -3: activity.cloud_car.*).
 * It keeps the user's car devices in memory (store list "car_devices", seeded on first use with
 * two car boxes 3001 and 3002, each with its own data under "feedback"), the default car device
 * per product type (store object "default_devices"), and answers getCarFeedback with the part
 * asked for of the car's data: its check report (type 3: score, the state of each car system and
 * the diagnostics of each) or its driving data (type 1); a car with no such data gets an empty
 * report. Unbinding one (unbindDevice) is answered by DeviceRoutes.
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

        // the part asked for comes under an empty parameter name (3 the check report, 1 the driving data)
        server.on("/f/service/getCarFeedback", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONObject car = find(request.param("feed_id", ""));
                    if (car == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                    JSONObject feedback = car.optJSONObject("feedback");
                    JSONObject part = feedback == null ? null : feedback.optJSONObject(request.param("", ""));
                    return Reply.ok(part == null ? new JSONObject() : part);
                }
            }
        });
    }

    /**
     * A car's own data, kept with the car: its check report (type 3: score, the state of the
     * engine, brake and power systems and the engine's diagnostics) and its driving data (type 1:
     * mileage, hours and fuel, then the driving, safety and environment scores).
     */
    private static JSONObject feedback(String score, String desc, String engine, JSONArray engineFaults,
                                       String[] driving, JSONArray analyze) throws Exception {
        JSONObject check = new JSONObject();
        check.put("diagnostic_score", data(new JSONArray()
                .put(new JSONObject().put("score", score).put("desc", desc))));
        check.put("diagnostic_report", data(new JSONArray()
                .put(system("engine", "发动机系统", engine))
                .put(system("brake", "制动系统", "正常"))
                .put(system("power", "电源系统", "正常"))));
        JSONObject details = new JSONObject();
        details.put("engine", data(engineFaults));
        details.put("brake", data(new JSONArray()));
        details.put("power", data(new JSONArray()));
        check.put("diagnostic_details", details);
        JSONObject drive = new JSONObject();
        drive.put("driver_data", data(new JSONArray()
                .put(new JSONObject().put("name", "行驶里程").put("value", driving[0]).put("unit", "公里"))
                .put(new JSONObject().put("name", "驾驶时长").put("value", driving[1]).put("unit", "小时"))
                .put(new JSONObject().put("name", "平均油耗").put("value", driving[2]).put("unit", "升/百公里"))));
        drive.put("driver_analyze", data(analyze));
        return new JSONObject().put("3", check).put("1", drive);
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
            list.put(car("3001", "车载智能盒子").put("feedback", feedback("86", "车况良好", "异常",
                    new JSONArray().put(new JSONObject().put("type_name", "发动机系统").put("record_timestamp", "2016-08-01 09:30")
                            .put("fault_code", "P0301").put("fault_level", "一般").put("suggestion", "一号气缸缺火，请检查火花塞")),
                    new String[] {"326", "9.5", "7.8"}, new JSONArray().put(custom("82", "第120名", "+3", "76%"))
                            .put(custom("88", "第86名", "-2", "81%")).put(custom("79", "第210名", "0", "64%")))));
            list.put(car("3002", "行车记录仪").put("feedback", feedback("95", "车况优秀", "正常", new JSONArray(),
                    new String[] {"148", "4.2", "6.9"}, new JSONArray().put(custom("91", "第35名", "+5", "93%"))
                            .put(custom("94", "第21名", "+1", "95%")).put(custom("90", "第48名", "-1", "90%")))));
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

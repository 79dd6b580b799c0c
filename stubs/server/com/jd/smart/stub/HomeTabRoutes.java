package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in: the backend's city list and weather service, as the device home tab and the change
 * city screen call them. It knows a few cities, each with its own weather for today; weather is
 * asked by city code (type 2) or by coordinates (type 1, answered with the nearest city).
 * Also the device home's unread device messages: the newest unread device message (type 01) of
 * each device, from the message centre's store list "messages" ({@link MessageRoutes}).
 */
public class HomeTabRoutes implements Routes {

    /** area_id, name_cn, name_en, first letter, longitude, latitude, weather, low, high. */
    static final String[][] CITIES = {
            {"101010100", "北京", "beijing", "B", "116.40", "39.90", "晴", "12", "23"},
            {"101020100", "上海", "shanghai", "S", "121.47", "31.23", "多云", "15", "22"},
            {"101280101", "广州", "guangzhou", "G", "113.26", "23.13", "小雨", "20", "28"},
            {"101270101", "成都", "chengdu", "C", "104.07", "30.67", "阴", "10", "18"},
            {"101210101", "杭州", "hangzhou", "H", "120.15", "30.28", "晴", "14", "24"},
    };
    /** The hot cities shown above the list, by area_id. */
    static final String[] HOT = {"101010100", "101020100", "101280101"};

    public void register(BackendServer server) {
        final Store store = server.store();
        server.on("/f/service/getUnreadedDeviceMsg", new Handler() {
            public Reply handle(Request request) throws Exception {
                Map<String, JSONObject> newest = new LinkedHashMap<String, JSONObject>();
                synchronized (store) {
                    JSONArray messages = store.list("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject m = messages.getJSONObject(i);
                        if (MessageRoutes.sameType(m.optString("msg_type"), "1") && !m.optBoolean("readed")
                                && !m.optString("feed_id").isEmpty()) {
                            newest.put(m.optString("feed_id"), m);
                        }
                    }
                }
                JSONArray unread = new JSONArray();
                for (JSONObject m : newest.values()) {
                    unread.put(new JSONObject().put("msg_id", m.optString("msg_id")).put("msg_type", m.optString("msg_type"))
                            .put("msg_priority", m.optString("msg_priority", "0")).put("content", m.optString("content"))
                            .put("create_date", m.optString("create_date")).put("feed_id", m.optString("feed_id")));
                }
                // the app reads the list under an empty key
                return Reply.ok(new JSONObject().put("", unread).put("count", unread.length()));
            }
        });

        server.on("/c/service/getCityList", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray hot = new JSONArray();
                for (String id : HOT) {
                    hot.put(city(find(id)));
                }
                // the full list comes grouped by first letter
                Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
                for (String[] c : CITIES) {
                    if (!groups.containsKey(c[3])) {
                        groups.put(c[3], new JSONArray());
                    }
                    groups.get(c[3]).put(city(c));
                }
                JSONArray all = new JSONArray();
                for (JSONArray group : groups.values()) {
                    all.put(group);
                }
                return Reply.ok(new JSONObject().put("hostlist", new JSONArray().put(hot)).put("citylist", all));
            }
        });

        server.on("/c/service/getWeatherInfo", new Handler() {
            public Reply handle(Request request) throws Exception {
                String[] c;
                if ("2".equals(request.param("type", ""))) {
                    c = find(request.param("cityCode", ""));
                    if (c == null) {
                        return Reply.error("-1", "未知的城市");
                    }
                } else {
                    c = nearest(request.param("lng", "116.40"), request.param("lat", "39.90"));
                }
                JSONObject w = new JSONObject();
                w.put("city_name", c[1]);
                w.put("cityCode", c[0]);
                w.put("text", c[6]);
                w.put("text_day", c[6]);
                w.put("text_night", c[6]);
                w.put("low", c[7]);
                // the app reads the low temperature under an empty key
                w.put("", c[7]);
                w.put("high", c[8]);
                w.put("last_update", new SimpleDateFormat("yyyyMMdd").format(new Date()));
                return Reply.ok(w);
            }
        });
    }

    static JSONObject city(String[] c) throws Exception {
        return new JSONObject().put("area_id", c[0]).put("name_cn", c[1]).put("name_en", c[2]).put("first", c[3]);
    }

    static String[] find(String areaId) {
        for (String[] c : CITIES) {
            if (c[0].equals(areaId)) {
                return c;
            }
        }
        return null;
    }

    static String[] nearest(String lng, String lat) {
        double x, y;
        try {
            x = Double.parseDouble(lng);
            y = Double.parseDouble(lat);
        } catch (NumberFormatException e) {
            return CITIES[0];
        }
        String[] best = CITIES[0];
        double bestDistance = Double.MAX_VALUE;
        for (String[] c : CITIES) {
            double dx = Double.parseDouble(c[4]) - x, dy = Double.parseDouble(c[5]) - y;
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = c;
            }
        }
        return best;
    }
}

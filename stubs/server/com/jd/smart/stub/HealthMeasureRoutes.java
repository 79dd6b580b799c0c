package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in: the backend's history of the other measurement screens (blood sugar, body fat,
 * sleep, treadmill), from the
 * readings HealthRoutes keeps under "health_readings" for bound devices.
 */
public class HealthMeasureRoutes implements Routes {

    public void register(final BackendServer server) {
        final Store store = server.store();

        // Blood-sugar readings of one device: the newest count before end_date, or all from start_date
        // up to end_date (count 0), oldest first (BloodDataDetailInfo), graded 1 low, 2 normal, 3 a
        // little high, 4 high.
        server.on("/h/service/getBloodSugarCountData", new Handler() {
            public Reply handle(Request request) throws Exception {
                String deviceId = request.param("deviceId", request.param("device_id", ""));
                List<JSONObject> picked;
                synchronized (store) {
                    picked = readings(store, deviceId, "bloodSugar", "times_tamp", request.param("start_date", ""), request.param("end_date", ""));
                }
                JSONArray result = new JSONArray();
                for (int i = newest(picked, request); i < picked.size(); i++) {
                    JSONObject r = picked.get(i);
                    double value = Double.parseDouble(r.getString("glucose_value"));
                    int meal = r.optInt("measure_time_type", 1);
                    result.put(new JSONObject().put("deviceId", deviceId).put("glucose_value", value)
                            .put("glucose_quality", String.valueOf(grade(value, meal)))
                            .put("measure_time", r.getString("times_tamp")).put("measure_time_type", meal));
                }
                return Reply.ok(result);
            }
        });

        // Scale readings of one device: the newest count before end_date, or all from start_date up to
        // end_date (count 0) (BodyFatDataDetailInfo), the BMI from the user's height (in metres, as
        // the profile page saves it).
        server.on("/h/service/getBodyFatData", new Handler() {
            public Reply handle(Request request) throws Exception {
                String deviceId = request.param("deviceId", "");
                List<JSONObject> picked;
                double height;
                synchronized (store) {
                    height = store.object("user_detail").optDouble("height", 0);
                    picked = readings(store, deviceId, "physique", "times_tamp", request.param("start_date", ""), request.param("end_date", ""));
                }
                JSONArray result = new JSONArray();
                for (int i = newest(picked, request); i < picked.size(); i++) {
                    JSONObject r = picked.get(i);
                    double weight = Double.parseDouble(r.getString("weight"));
                    String bmi = height > 0 ? String.format(Locale.US, "%.1f", weight / (height * height)) : "";
                    result.put(new JSONObject().put("deviceId", deviceId).put("weight", r.getString("weight"))
                            .put("body_fat_ratio", r.optString("body_fat_ratio")).put("body_mass_index", bmi)
                            .put("times_tamp", r.getString("times_tamp")));
                }
                return Reply.ok(result);
            }
        });

        // Sleep records of one device starting between start_date and end_date (SleepDetailInfo,
        // minutes; no per-slot detail, 60 s interval); the app reads them under the key "".
        server.on("/h/service/getSleepDeviceData", new Handler() {
            public Reply handle(Request request) throws Exception {
                String deviceId = request.param("deviceId", "");
                JSONArray list = new JSONArray();
                synchronized (store) {
                    for (JSONObject r : readings(store, deviceId, "sleep", "sleep_start_time",
                            request.param("start_date", ""), request.param("end_date", ""))) {
                        list.put(new JSONObject().put("deviceId", deviceId).put("sleep_start_time", r.optString("sleep_start_time"))
                                .put("sleep_end_time", r.getString("sleep_end_time"))
                                .put("sleep_total_minutes", r.getString("sleep_total_minutes"))
                                .put("sleep_deep_minutes", r.getString("sleep_deep_minutes"))
                                .put("sleep_light_minutes", r.getString("sleep_light_minutes"))
                                .put("sleep_drop_minutes", r.getString("sleep_drop_minutes"))
                                .put("sleep_awake_minutes", r.getString("sleep_awake_minutes"))
                                .put("metric_interval", 60));
                    }
                }
                return underEmptyKey(list);
            }
        });

        // A treadmill's totals of start_date..end_date (TreadmillDetailData): steps, meters,
        // kcal, minutes, average speed (km/h) and heart rate; the app reads them under the key "".
        server.on("/h/service/getTreadmillDeviceDetailData", new Handler() {
            public Reply handle(Request request) throws Exception {
                String deviceId = request.param("device_id", request.param("deviceId", ""));
                int steps = 0;
                int meters = 0;
                int kcal = 0;
                int minutes = 0;
                int heartSum = 0;
                int runs = 0;
                synchronized (store) {
                    for (JSONObject r : readings(store, deviceId, "run", "times_tamp",
                            request.param("start_date", ""), request.param("end_date", ""))) {
                        steps += r.optInt("steps");
                        meters += r.optInt("meters");
                        kcal += r.optInt("calories");
                        minutes += r.optInt("minutes");
                        heartSum += r.optInt("heart_rate");
                        runs++;
                    }
                }
                return underEmptyKey(new JSONArray().put(new JSONObject().put("deviceId", deviceId)
                        .put("sport_steps_day_total", String.valueOf(steps)).put("sport_meters_day_total", String.valueOf(meters))
                        .put("sport_calories_day_total", String.valueOf(kcal)).put("sport_time_day_total", String.valueOf(minutes))
                        .put("sport_speed_day_ave", minutes > 0 ? String.valueOf(meters * 60 / 1000.0 / minutes) : "0")
                        .put("sport_heart_day_ave", runs > 0 ? String.valueOf(heartSum / runs) : "0")
                        .put("sport_steps_goal", 10000)));
            }
        });

        // A treadmill's history chart (TreadmillChartData).
        server.on("/h/service/getTreadmillDeviceData", new Handler() {
            public Reply handle(Request request) throws Exception {
                return chart(store, request.param("device_id", request.param("deviceId", "")), "run", request);
            }
        });
    }

    /**
     * A history chart: the device's readings of the type in start_date..end_date summed into
     * buckets of time_peroid seconds from start_date, one series each of steps, meters and calories.
     */
    static Reply chart(Store store, String deviceId, String type, Request request) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(HealthRoutes.TIME, Locale.US);
        String startDate = request.param("start_date", "");
        long start = format.parse(startDate).getTime();
        long end = format.parse(request.param("end_date", "")).getTime();
        long period = Math.max(1, Long.parseLong(request.param("time_peroid", "3600"))) * 1000L;
        String[] types = {"steps", "meters", "calories"};
        float[][] sums = new float[types.length][(int) Math.max(1, (end - start + period - 1) / period)];
        synchronized (store) {
            for (JSONObject r : readings(store, deviceId, type, "times_tamp", startDate, request.param("end_date", ""))) {
                int at = (int) Math.min((format.parse(r.getString("times_tamp")).getTime() - start) / period, sums[0].length - 1);
                for (int k = 0; k < types.length; k++) {
                    sums[k][at] += r.optInt(types[k]);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (int k = 0; k < types.length; k++) {
            JSONArray bars = new JSONArray();
            for (float v : sums[k]) {
                bars.put(v);
            }
            list.put(new JSONObject().put("deviceId", deviceId).put("data_type", types[k]).put("data_day", bars));
        }
        return Reply.ok(list);
    }

    /**
     * The readings of one type of a bound device whose time (under timeKey) lies in start..end
     * ("" leaves a side open), oldest first; the caller holds the store.
     */
    private static List<JSONObject> readings(Store store, String deviceId, String type, final String timeKey,
                                             String start, String end) throws Exception {
        List<JSONObject> picked = new ArrayList<JSONObject>();
        if (boundBle(store, deviceId).isEmpty()) {
            return picked;
        }
        JSONArray all = store.list(HealthRoutes.READINGS);
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            String t = r.optString(timeKey);
            if (deviceId.equals(r.optString("deviceId")) && type.equals(r.optString("app_type"))
                    && (start.isEmpty() || HealthRoutes.compare(t, start) >= 0)
                    && (end.isEmpty() || HealthRoutes.compare(t, end) <= 0)) {
                picked.add(r);
            }
        }
        Collections.sort(picked, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return HealthRoutes.compare(a.optString(timeKey), b.optString(timeKey));
            }
        });
        return picked;
    }

    /**
     * Where the newest "count" of the picked readings start (all of them when count is 0 or absent);
     * paging by count drops the readings at end_date (the oldest one shown), as for blood pressure.
     */
    private static int newest(List<JSONObject> picked, Request request) {
        String countText = request.param("count", "0");
        int count = countText.isEmpty() ? 0 : Integer.parseInt(countText);
        String end = request.param("end_date", "");
        while (count > 0 && !end.isEmpty() && !picked.isEmpty()
                && HealthRoutes.compare(picked.get(picked.size() - 1).optString("times_tamp"), end) >= 0) {
            picked.remove(picked.size() - 1);
        }
        return count > 0 ? Math.max(0, picked.size() - count) : 0;
    }

    /** An ok reply whose list also stands under the key "", where the app reads it. */
    private static Reply underEmptyKey(JSONArray list) throws Exception {
        JSONObject reply = new JSONObject(new String(Reply.ok(list).body, "UTF-8"));
        reply.put("", list);
        return Reply.json(reply);
    }

    /** The BLE id of a bound health device, or "" when the device is not bound. */
    private static String boundBle(Store store, String deviceId) throws Exception {
        JSONArray devices = store.list(HealthRoutes.DEVICES);
        for (int i = 0; i < devices.length(); i++) {
            if (deviceId.equals(devices.getJSONObject(i).optString("deviceId"))) {
                return devices.getJSONObject(i).optString("deviceId_ble");
            }
        }
        return "";
    }

    /** Fasting (before meals, 1/3/5) or after a meal / at bedtime, mmol/L. */
    static int grade(double value, int meal) {
        boolean fasting = meal == 1 || meal == 3 || meal == 5;
        if (value < 3.9) {
            return 1;
        } else if (value < (fasting ? 6.1 : 7.8)) {
            return 2;
        } else if (value < (fasting ? 7.0 : 11.1)) {
            return 3;
        }
        return 4;
    }
}

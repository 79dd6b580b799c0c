package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in: the health part of the backend (health devices, readings, treadmill plans). Bound
 * health devices are kept in the store under "health_devices" (and join the user's devices of DeviceRoutes),
 * readings under "health_readings". A device unbound without deleting its data gets its device
 * id, and so its readings, back when it is bound again.
 * A reading uploaded by the app (receiveBlueTooth: the hex frames the BLE SDK read from the
 * device) is kept only when a bound health device has that BLE id; otherwise it is refused with
 * error 2013 ("device not bound"), which makes the app drop it.
 * The cells a BLE 2.0 device page uploads (receiveBle) are kept under "ble_cells" by feed; the
 * page reads them back (getBleData) and deletes them (deleteHistoryData).
 * Treadmill plans are kept under "treadmill_plans", one a day with its steps (a day not there gets
 * the sample plan); executing one keeps its task id under "executed_tasks", answers the bytes of its
 * steps, and the day's list shows its steps complete.
 * Health articles are kept under "articles" by type, each with its body (seeded again after a test
 * cleared the store).
 *
 * <p>Measurement frames as the stand-in devices send them: [0][command][length][payload], 20 bytes:
 * 0x01 blood pressure (systolic 2 bytes, diastolic 2 bytes, pulse 1 byte), 0x02 weight (weight
 * x10 and body fat % x10, 2 bytes each), 0x03 blood sugar (mmol/L x10 2 bytes, meal time 1 byte),
 * 0x04 steps (steps 4 bytes, meters 4 bytes, kcal 2 bytes). Multi-byte values are big endian.
 */
public class HealthRoutes implements Routes {
    static final String DEVICES = "health_devices";
    static final String READINGS = "health_readings";
    static final String PRODUCTS = "health_products";
    /** Devices unbound with their readings kept (is_delete_data 0), until bound again. */
    static final String UNBOUND = "health_unbound";
    static final String TIME = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * The seeded articles: the types of a row (sport 00, food 01, sleep 02, blood pressure 03, blood
     * sugar 04, the body values 051..057), then title and body of each.
     */
    private static final String[][] ARTICLES = {
            {"00", "每天走一万步", "一万步约合七八公里，分几次走完也有效果。", "慢跑的正确姿势", "上身挺直，前脚掌先着地，步子不宜过大。",
                    "运动后如何补水", "少量多次，每次一两口，运动久了可喝些淡盐水。", "睡前不宜剧烈运动", "睡前两小时内做些舒缓的拉伸即可。",
                    "运动前先热身", "五到十分钟的快走或慢跑，让关节和肌肉活动开。", "游泳护关节", "水的浮力减轻了膝盖的负担，适合体重较大的人。",
                    "跳绳燃脂快", "每次跳三到五分钟，中间休息一分钟。", "运动后拉伸", "每个动作保持十五到三十秒，不要弹振。"},
            {"01", "早餐吃什么", "一份主食、一个鸡蛋、一杯牛奶，再加些蔬果。", "少盐少油", "每人每天盐不超过六克，油不超过三十克。",
                    "多吃蔬菜水果", "每天蔬菜一斤左右，水果半斤左右，颜色越多越好。", "晚餐七分饱", "晚餐清淡，吃到不饿即可，饭后不要马上躺下。"},
            {"02", "规律作息", "每天同一时间睡下、同一时间起床，周末也一样。", "睡前少看手机", "屏幕的光会推迟入睡，睡前半小时放下手机。",
                    "午睡不宜过长", "午睡二十到三十分钟为宜，太久醒来更困。", "卧室的温度", "卧室稍凉些更好睡，摄氏十八到二十二度为宜。"},
            {"03", "血压的日常监测", "每天早晚各测一次，测前静坐五分钟。", "高血压的饮食", "少盐，多吃蔬菜、水果和低脂奶。",
                    "血压偏低怎么办", "起身时动作放慢，适量多喝水。"},
            {"04", "血糖的日常监测", "空腹和餐后两小时各测一次，记下测量的时间。", "控糖从主食开始", "粗细搭配，米饭里加些杂粮。",
                    "餐后散步稳血糖", "饭后半小时散步二十分钟，有助于餐后血糖平稳。"},
            {"051 052 053 054 055 056 057", "体重管理从记录开始", "每天同一时间、空腹称重并记下来。", "体脂率是什么",
                    "体脂率是脂肪占体重的比例，比体重更能说明胖瘦。", "增肌减脂", "力量练习配合有氧运动，蛋白质要吃够。"}};
    /** Articles in each type's list: more than two pages of the app's 20. */
    private static final int ARTICLE_COUNT = 50;

    private Store store;

    public void register(final BackendServer server) {
        store = server.store();
        seedProducts(store);

        server.on("/h/service/listUserHealthDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                String type = request.param("app_type", "");
                JSONArray list = new JSONArray();
                synchronized (store) {
                    JSONArray devices = store.list(DEVICES);
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject d = devices.getJSONObject(i);
                        if (type.isEmpty() || type.equals(d.optString("app_type"))) {
                            list.put(d);
                        }
                    }
                }
                return Reply.ok(list);
            }
        });

        server.on("/h/service/getHealthSumInfo", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject result = new JSONObject();
                synchronized (store) {
                    result.put("blood_dataInfo", summary("bloodSugar"));
                    result.put("sleep_dataInfo", summary("sleep"));
                    result.put("sport_dataInfo", summary("sport"));
                    result.put("body_fat_dataInfo", summary("physique"));
                    result.put("blood_pressure_dataInfo", summary("bloodPressure"));
                    result.put("run_dataInfo", summary("run"));
                }
                return Reply.ok(result.toString());
            }
        });

        // Timeline ("健康历程"): the readings of bound devices, newest first, up to count.
        server.on("/h/service/getHealthInfo", new Handler() {
            public Reply handle(Request request) throws Exception {
                int count = Integer.parseInt(request.param("count", "20"));
                String end = request.param("end_date", "");
                JSONArray result = new JSONArray();
                synchronized (store) {
                    List<JSONObject> readings = readings(null, null);
                    for (int i = readings.size() - 1; i >= 0 && result.length() < count; i--) {
                        JSONObject r = readings.get(i);
                        // paging: only entries up to end_date (the app asks from a second before the oldest entry shown)
                        if (!end.isEmpty() && compare(r.getString("times_tamp"), end) > 0) {
                            continue;
                        }
                        JSONObject entry = timelineEntry(r);
                        if (entry != null) {
                            result.put(entry);
                        }
                    }
                }
                return Reply.ok(result);
            }
        });

        // BleListActivity (old protocol): activates the scanned device and binds it to the user.
        server.on("/h/service/activateAndBindBlueTooth", new Handler() {
            public Reply handle(Request request) throws Exception {
                String productUuid = request.param("product_uuid", "");
                String bleId = request.param("device_id", "").toUpperCase(Locale.US);
                synchronized (store) {
                    seedProducts(store);
                    JSONObject product = store.object(PRODUCTS).optJSONObject(productUuid);
                    if (product == null) {
                        return Reply.error("1001", "产品不存在");
                    }
                    JSONObject device = bind(store, productUuid, bleId);
                    return Reply.ok(new JSONObject().put("currentUser", "true")
                            .put("deviceId_ble", bleId).put("deviceId", device.getString("deviceId"))
                            .put("feed_id", device.getString("feed_id"))
                            .put("healthType", product.getString("app_type")).toString());
                }
            }
        });

        // BleScanActivity (BLE 2.0 protocol): activates the scanned device of a catalogue product
        // and binds it to the user; it joins the user's devices as a "2.0" device, whose page is
        // the product's h5 page driven over BLE. A device bound already keeps its feed.
        server.on("/h/service/activateAndBindBle", new Handler() {
            public Reply handle(Request request) throws Exception {
                String productUuid = request.param("product_uuid", "");
                String bleId = request.param("device_ble", "").toUpperCase(Locale.US);
                synchronized (store) {
                    JSONObject product = store.object("products").optJSONObject(productUuid);
                    if (product == null || bleId.isEmpty()) {
                        return Reply.error("1001", "产品不存在");
                    }
                    JSONArray devices = DeviceRoutes.devices();
                    JSONObject device = null;
                    for (int i = 0; i < devices.length() && device == null; i++) {
                        if (bleId.equalsIgnoreCase(devices.getJSONObject(i).optString("deviceId_ble"))) {
                            device = devices.getJSONObject(i);
                        }
                    }
                    if (device == null) {
                        String feedId = String.valueOf(180000000L + store.nextId("feed"));
                        device = new JSONObject().put("feed_id", feedId).put("device_id", bleId)
                                .put("device_name", product.getString("name")).put("product_id", product.optString("product_id"))
                                .put("product_uuid", productUuid).put("product_name", product.getString("name"))
                                .put("cid", product.optString("cid", "ble")).put("p_img_url", product.optString("img_url"))
                                .put("status", "1").put("access_key", "").put("digest", 1)
                                .put("h5", product.has("h5") ? product.get("h5") : JSONObject.NULL)
                                .put("streams", new JSONArray(product.optJSONArray("streams") == null ? "[]" : product.getJSONArray("streams").toString()))
                                .put("ble_protocol", "2.0").put("deviceId_ble", bleId);
                        devices.put(device);
                    }
                    return Reply.ok(new JSONObject().put("feed_id", device.getString("feed_id"))
                            .put("current_user", "true").toString());
                }
            }
        });

        // BleScanActivity after a bind: the bound feed's device detail (DevDetailModel).
        server.on("/h/service/getHealthDeviceInfoByFeedId", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feedId = request.param("feed_id", "");
                synchronized (store) {
                    JSONArray all = store.list("devices");
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject d = all.getJSONObject(i);
                        if (feedId.equals(d.optString("feed_id"))) {
                            return Reply.ok(new JSONObject().put("feed_id", feedId).put("device_id", d.optString("device_id"))
                                    .put("device_name", d.optString("device_name")).put("product_uuid", d.optString("product_uuid"))
                                    .put("deviceId_ble", d.optString("deviceId_ble")).put("p_img_url", "")
                                    .put("stream_type_list", d.optJSONArray("stream_type_list")).toString());
                        }
                    }
                }
                return Reply.error("2013", "设备未绑定");
            }
        });

        // BleUploadUtil: one cached reading of an old-protocol device.
        server.on("/h/service/receiveBlueTooth", new Handler() {
            public Reply handle(Request request) throws Exception {
                String bleId = request.param("device_id", "").toUpperCase(Locale.US);
                String hex = request.param("json_body", "");
                synchronized (store) {
                    JSONObject device = deviceByBle(bleId);
                    if (device == null) {
                        return Reply.error("2013", "设备未绑定");
                    }
                    JSONObject reading = parseFrame(hex);
                    if (reading == null) {
                        return Reply.error("400", "数据格式错误");
                    }
                    reading.put("deviceId", device.getString("deviceId"));
                    reading.put("app_type", device.getString("app_type"));
                    reading.put("times_tamp", now());
                    store.list(READINGS).put(reading);
                    return Reply.ok(new JSONObject().put("deviceId", device.getString("deviceId")).toString());
                }
            }
        });

        // BLE 2.0 cells of a feed; kept as sent.
        server.on("/h/service/receiveBle", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    store.list("ble_cells").put(new JSONObject().put("feed_id", request.param("feed_id", ""))
                            .put("json_body", request.param("json_body", "")));
                }
                return Reply.ok(null);
            }
        });

        // The BLE 2.0 page's history (BleBridgeHandler getBleHistory): the cells receiveBle kept of
        // the feed, oldest first, as the app sent them ({"data":[cell...]}).
        server.on("/h/service/getBleData", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feedId = request.param("feed_id", "");
                JSONArray cells = new JSONArray();
                synchronized (store) {
                    JSONArray kept = store.list("ble_cells");
                    for (int i = 0; i < kept.length(); i++) {
                        if (!feedId.equals(kept.getJSONObject(i).optString("feed_id"))) {
                            continue;
                        }
                        JSONArray sent = new JSONObject(kept.getJSONObject(i).getString("json_body")).getJSONArray("data");
                        for (int j = 0; j < sent.length(); j++) {
                            cells.put(sent.get(j));
                        }
                    }
                }
                return Reply.ok(new JSONObject().put("data", cells));
            }
        });

        // deleteBleHistory: the feed's kept cells go.
        server.on("/h/service/deleteHistoryData", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feedId = request.param("feed_id", "");
                synchronized (store) {
                    JSONArray kept = store.list("ble_cells");
                    for (int i = kept.length() - 1; i >= 0; i--) {
                        if (feedId.equals(kept.getJSONObject(i).optString("feed_id"))) {
                            kept.remove(i);
                        }
                    }
                }
                return Reply.ok(null);
            }
        });

        // Blood-pressure readings of one device: the newest count before end_date, or all between
        // start_date and end_date (count 0), oldest first.
        server.on("/h/service/getBloodPressureDeviceData", new Handler() {
            public Reply handle(Request request) throws Exception {
                String deviceId = request.param("device_id", "");
                String end = request.param("end_date", "");
                String start = request.param("start_date", "");
                int count = Integer.parseInt(request.param("count", "0").isEmpty() ? "0" : request.param("count", "0"));
                JSONArray result = new JSONArray();
                synchronized (store) {
                    List<JSONObject> readings = readings(deviceId, "bloodPressure");
                    List<JSONObject> picked = new ArrayList<JSONObject>();
                    for (JSONObject r : readings) {
                        String t = r.getString("times_tamp");
                        // paging by count: only readings before end_date (the oldest one shown)
                        if ((end.isEmpty() || compare(t, end) < (count > 0 ? 0 : 1)) && (start.isEmpty() || compare(t, start) >= 0)) {
                            picked.add(r);
                        }
                    }
                    int from = count > 0 ? Math.max(0, picked.size() - count) : 0;
                    for (int i = from; i < picked.size(); i++) {
                        JSONObject r = picked.get(i);
                        result.put(new JSONObject().put("deviceId", deviceId)
                                .put("high_pressure", r.getInt("high_pressure"))
                                .put("low_pressure", r.getInt("low_pressure"))
                                .put("heart_rate", r.getInt("heart_rate"))
                                .put("times_tamp", r.getString("times_tamp")));
                    }
                }
                return Reply.ok(result);
            }
        });

        // Treadmill plans: the day's plan with its steps, except on the days listed under
        // "treadmill_rest_days", which have none; the steps of an executed plan are complete ("1").
        server.on("/h/service/queryUserTask", new Handler() {
            public Reply handle(Request request) throws Exception {
                String day = request.param("currentTime", "");
                synchronized (store) {
                    if (store.list("treadmill_rest_days").toString().contains("\"" + day + "\"")) {
                        return Reply.ok(new JSONArray());
                    }
                    JSONObject task = new JSONObject(plan(day, null).toString());
                    JSONArray steps = task.getJSONArray("subTasks");
                    for (int i = 0; i < steps.length(); i++) {
                        steps.getJSONObject(i).put("complete", executed(task.getString("taskId")) ? "1" : "2");
                    }
                    return Reply.ok(new JSONArray().put(task));
                }
            }
        });

        // Executing a plan: the plan bytes of its steps.
        server.on("/h/service/executeUserTask", new Handler() {
            public Reply handle(Request request) throws Exception {
                String taskId = request.param("task_id", "");
                synchronized (store) {
                    JSONObject task = plan(null, taskId);
                    if (task == null) {
                        return Reply.error("1001", "计划不存在");
                    }
                    store.list("executed_tasks").put(new JSONObject().put("task_id", taskId)
                            .put("feed_id", request.param("feed_id", "")));
                    return Reply.ok(new JSONObject().put("bleCom", "0x" + planHex(task)).toString());
                }
            }
        });

        // Health programs: the articles of a type (sport 00, food 01, ...), paged, and one article with its body.
        server.on("/h/service/getArticleListByType", new Handler() {
            public Reply handle(Request request) throws Exception {
                int page = Integer.parseInt(request.param("current_page", "1"));
                int size = Integer.parseInt(request.param("page_size", "10"));
                JSONArray list = new JSONArray();
                synchronized (store) {
                    JSONArray all = articles().optJSONArray(request.param("type_id", "00"));
                    for (int i = (page - 1) * size; all != null && i < Math.min(page * size, all.length()); i++) {
                        list.put(all.get(i));
                    }
                }
                return Reply.ok(list);
            }
        });

        server.on("/h/service/getArticleById", new Handler() {
            public Reply handle(Request request) throws Exception {
                String id = request.param("id", request.param("article_id", request.param("data", "")));
                synchronized (store) {
                    // ids are "<type>-<index>" as the list gives them
                    JSONArray all = articles().optJSONArray(id.substring(0, Math.max(0, id.lastIndexOf('-'))));
                    for (int i = 0; all != null && i < all.length(); i++) {
                        if (id.equals(all.getJSONObject(i).getString("id"))) {
                            return Reply.ok(all.getJSONObject(i).toString());
                        }
                    }
                }
                return Reply.error("1001", "文章不存在");
            }
        });

        // A band's sport data of a period (time_peroid 0: the totals of start_date..end_date), as
        // SportDetailDataInfo; the app reads the list under the key "" of the reply. With a
        // time_peroid the band's chart, as the treadmill's.
        server.on("/h/service/getSportDeviceData", new Handler() {
            public Reply handle(Request request) throws Exception {
                String deviceId = request.param("deviceId", "");
                if (Long.parseLong(request.param("time_peroid", "0")) > 0) {
                    return HealthMeasureRoutes.chart(store, deviceId, "sport", request);
                }
                String start = request.param("start_date", "");
                String end = request.param("end_date", "");
                int steps = 0;
                int meters = 0;
                int kcal = 0;
                synchronized (store) {
                    for (JSONObject r : readings(deviceId, "sport")) {
                        String t = r.getString("times_tamp");
                        if ((start.isEmpty() || compare(t, start) >= 0) && (end.isEmpty() || compare(t, end) <= 0)) {
                            steps += r.optInt("steps");
                            meters += r.optInt("meters");
                            kcal += r.optInt("calories");
                        }
                    }
                }
                JSONArray list = new JSONArray().put(new JSONObject().put("deviceId", deviceId).put("sport_steps_day_total", steps)
                        .put("sport_meters_day_total", meters).put("sport_calories_day_total", kcal)
                        .put("sport_steps_goal", stepsGoal()));
                JSONObject reply = new JSONObject(new String(Reply.ok(list).body, "UTF-8"));
                reply.put("", list);
                return Reply.json(reply);
            }
        });

        // "More information" of a reading (HealthMoreInfoActivity): advice on the values sent.
        server.on("/h/service/getMoreInformation", new Handler() {
            public Reply handle(Request request) throws Exception {
                String type = request.param("type", "");
                String content;
                if ("blood_pressure".equals(type)) {
                    int high = Integer.parseInt(request.param("highPressure", "0"));
                    int low = Integer.parseInt(request.param("lowPressure", "0"));
                    content = "<p>您的血压 " + high + "/" + low + " mmHg，" + pressureAdvice(high, low) + "</p>";
                } else {
                    content = "<p>坚持记录，保持健康的生活方式。</p>";
                }
                return Reply.ok(new JSONObject().put("content", content));
            }
        });

        // The band's explanation of one of its values (data_type steps, meters or calories): the
        // total of the band's readings of start_date..end_date.
        server.on("/h/service/getDescriptionByType", new Handler() {
            public Reply handle(Request request) throws Exception {
                String type = request.param("data_type", "");
                String start = request.param("start_date", "");
                String end = request.param("end_date", "");
                int total = 0;
                synchronized (store) {
                    for (JSONObject r : readings(request.param("deviceId", ""), "sport")) {
                        String t = r.getString("times_tamp");
                        if ((start.isEmpty() || compare(t, start) >= 0) && (end.isEmpty() || compare(t, end) <= 0)) {
                            total += r.optInt(type);
                        }
                    }
                }
                String unit = "steps".equals(type) ? "步" : "meters".equals(type) ? "米" : "千卡";
                return Reply.ok(new JSONObject().put("content", "<p>这段时间共 " + total + " " + unit + "。</p>"));
            }
        });

        // The scale's detail of one value (type: the reading's key, as weight or body_fat_ratio):
        // the last count weighings up to end_date.
        server.on("/h/service/getBodyFatDetail", new Handler() {
            public Reply handle(Request request) throws Exception {
                String type = request.param("type", "");
                String end = request.param("end_date", "");
                int count = Integer.parseInt(request.param("count", "1"));
                StringBuilder content = new StringBuilder();
                synchronized (store) {
                    List<JSONObject> list = readings(request.param("deviceId", ""), "physique");
                    for (int i = list.size() - 1; i >= 0 && count > 0; i--) {
                        String t = list.get(i).getString("times_tamp");
                        if ((end.isEmpty() || compare(t, end) <= 0) && list.get(i).has(type)) {
                            content.append("<p>").append(t, 0, 10).append(" ").append(list.get(i).getString(type)).append("</p>");
                            count--;
                        }
                    }
                }
                return Reply.ok(new JSONObject().put("content", content.length() == 0 ? "<p>暂无测量数据</p>" : content.toString()));
            }
        });

        server.on("/f/service/unbindHealthDevices", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feedId = request.param("feed_id", "");
                // is_delete_data "1": the device's readings go too
                boolean deleteData = "1".equals(request.param("is_delete_data", "0"));
                synchronized (store) {
                    JSONArray devices = store.list(DEVICES);
                    for (int i = devices.length() - 1; i >= 0; i--) {
                        if (feedId.equals(devices.getJSONObject(i).optString("feed_id"))) {
                            String deviceId = devices.getJSONObject(i).optString("deviceId");
                            if (!deleteData) {
                                store.list(UNBOUND).put(devices.getJSONObject(i));
                            }
                            devices.remove(i);
                            JSONArray readings = store.list(READINGS);
                            for (int j = readings.length() - 1; j >= 0 && deleteData; j--) {
                                if (deviceId.equals(readings.getJSONObject(j).optString("deviceId"))) {
                                    readings.remove(j);
                                }
                            }
                        }
                    }
                    for (JSONArray all : new JSONArray[]{store.list("devices"), DeviceRoutes.devices()}) {
                        for (int i = all.length() - 1; i >= 0; i--) {
                            if (feedId.equals(all.getJSONObject(i).optString("feed_id"))) {
                                all.remove(i);
                            }
                        }
                    }
                }
                return Reply.ok(null);
            }
        });
    }

    /**
     * The articles by type, seeded when none are kept: ARTICLE_COUNT of each type, the type's titles
     * repeating, numbered from their second round.
     */
    private JSONObject articles() throws Exception {
        JSONObject articles = store.object("articles");
        if (articles.length() > 0) {
            return articles;
        }
        for (String[] row : ARTICLES) {
            int n = (row.length - 1) / 2;
            for (String type : row[0].split(" ")) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < ARTICLE_COUNT; i++) {
                    list.put(new JSONObject().put("id", type + "-" + i).put("title", row[1 + 2 * (i % n)] + (i < n ? "" : " " + (i / n + 1)))
                            .put("mini_img", "").put("article_date", "2016-01-0" + (1 + i % 9)).put("resource", "健康频道")
                            .put("suitable", "所有人").put("content", "<p>" + row[2 + 2 * (i % n)] + "</p>"));
                }
                articles.put(type, list);
            }
        }
        return articles;
    }

    /** Advice for a blood-pressure reading, by the usual grades (mmHg). */
    static String pressureAdvice(int high, int low) {
        if (high == 0 && low == 0) {
            return "暂无测量数据。";
        } else if (high >= 180 || low >= 110) {
            return "属于重度高血压，请尽快就医。";
        } else if (high >= 160 || low >= 100) {
            return "属于中度高血压，请遵医嘱治疗。";
        } else if (high >= 140 || low >= 90) {
            return "属于轻度高血压，请注意低盐饮食并定期测量。";
        } else if (high >= 120 || low >= 80) {
            return "属于正常高值，建议适量运动、控制体重。";
        } else if (high < 90 || low < 60) {
            return "偏低，注意休息和营养。";
        }
        return "属于正常范围，请继续保持。";
    }

    /**
     * The stored treadmill plan of a day (the one stored last), or of a task id (null if none): a
     * day without one gets the sample plan. Each step keeps its segment: minutes, speed (km/h x10)
     * and incline.
     */
    private JSONObject plan(String day, String taskId) throws Exception {
        JSONArray plans = store.list("treadmill_plans");
        for (int i = plans.length() - 1; i >= 0; i--) {
            if (day != null ? day.equals(plans.getJSONObject(i).optString("date"))
                    : taskId.equals(plans.getJSONObject(i).optString("taskId"))) {
                return plans.getJSONObject(i);
            }
        }
        if (day == null) {
            return null;
        }
        JSONArray steps = new JSONArray()
                .put(step("18:00", "热身：有氧快走", "速度5KM/H，坡度0度，持续10分钟").put("minutes", 10).put("speed", 50).put("incline", 0))
                .put(step("18:10", "慢跑", "速度8KM/H，坡度0度，持续30分钟").put("minutes", 30).put("speed", 80).put("incline", 0))
                .put(step("18:40", "放松：有氧快走", "速度5KM/H，坡度0度，持续10分钟").put("minutes", 10).put("speed", 50).put("incline", 0));
        JSONObject task = new JSONObject().put("taskId", "plan-" + day).put("date", day).put("subTasks", steps);
        plans.put(task);
        return task;
    }

    private boolean executed(String taskId) throws Exception {
        JSONArray executed = store.list("executed_tasks");
        for (int i = 0; i < executed.length(); i++) {
            if (taskId.equals(executed.getJSONObject(i).optString("task_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The plan bytes of a plan: its step count, then each step's [minutes][speed km/h x10][incline]. */
    private static String planHex(JSONObject task) throws Exception {
        JSONArray steps = task.getJSONArray("subTasks");
        StringBuilder hex = new StringBuilder(String.format("%02X", steps.length()));
        for (int i = 0; i < steps.length(); i++) {
            JSONObject s = steps.getJSONObject(i);
            hex.append(String.format("%02X%02X%02X", s.getInt("minutes"), s.getInt("speed"), s.getInt("incline")));
        }
        return hex.toString();
    }

    private static JSONObject step(String time, String name, String desc) throws Exception {
        return new JSONObject().put("startTime", time).put("taskName", name).put("desc", desc).put("complete", "2");
    }

    /**
     * Health products the stand-in knows, by the 6-character product uuid the devices carry (seeded
     * again after a test cleared the store).
     */
    static void seedProducts(Store store) {
        try {
            synchronized (store) {
                JSONObject products = store.object(PRODUCTS);
                if (products.length() > 0) {
                    return;
                }
                products.put("BPM001", new JSONObject().put("app_type", "bloodPressure").put("name", "血压计"));
                products.put("BAND01", new JSONObject().put("app_type", "sport").put("name", "运动手环"));
                products.put("SCALE1", new JSONObject().put("app_type", "physique").put("name", "体脂秤"));
                products.put("GLU001", new JSONObject().put("app_type", "bloodSugar").put("name", "血糖仪"));
                products.put("RUN001", new JSONObject().put("app_type", "run").put("name", "跑步机"));
                products.put("SLEEP1", new JSONObject().put("app_type", "sleep").put("name", "睡眠监测器"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binds a health device of a known product to the user, as activateAndBindBlueTooth does: it
     * joins the user's health devices (and device list) unless it is there already.
     */
    public static JSONObject bind(Store store, String productUuid, String bleId) throws Exception {
        seedProducts(store);
        JSONObject product = store.object(PRODUCTS).getJSONObject(productUuid);
        JSONObject device = deviceByBle(store, bleId);
        if (device != null) {
            return device;
        }
        long id = store.nextId("feed");
        String feedId = String.valueOf(900000 + id);
        String deviceId = "health-" + feedId;
        // a device unbound with its readings kept is the same health device again: its readings are back
        JSONArray unbound = store.list(UNBOUND);
        for (int i = unbound.length() - 1; i >= 0; i--) {
            if (bleId.equalsIgnoreCase(unbound.getJSONObject(i).optString("deviceId_ble"))) {
                deviceId = unbound.getJSONObject(i).getString("deviceId");
                unbound.remove(i);
            }
        }
        String type = product.getString("app_type");
        device = new JSONObject().put("feed_id", feedId).put("deviceId", deviceId)
                .put("deviceId_ble", bleId).put("devicename", product.getString("name"))
                .put("img_url", "").put("product_uuid", productUuid).put("app_type", type);
        store.list(DEVICES).put(device);
        // a sport band also records sleep: its device page has both streams
        JSONArray streams = "sport".equals(type) ? new JSONArray().put("sport").put("sleep") : new JSONArray().put(type);
        store.list("devices").put(new JSONObject().put("feed_id", feedId).put("device_id", deviceId)
                .put("device_name", product.getString("name")).put("product_uuid", productUuid)
                .put("deviceId_ble", bleId).put("status", "1").put("type", 1)
                .put("stream_type_list", streams));
        // and among the user's devices (device list, settings, attributes)
        DeviceRoutes.devices().put(new JSONObject().put("feed_id", feedId).put("device_id", deviceId)
                .put("device_name", product.getString("name")).put("product_id", productUuid)
                .put("product_uuid", productUuid).put("product_name", product.getString("name")).put("cid", "health")
                .put("p_img_url", "").put("status", "1").put("access_key", "").put("h5", JSONObject.NULL)
                .put("streams", new JSONArray()).put("digest", 1).put("deviceId_ble", bleId)
                .put("stream_type_list", streams));
        return device;
    }

    JSONObject deviceByBle(String bleId) throws Exception {
        return deviceByBle(store, bleId);
    }

    static JSONObject deviceByBle(Store store, String bleId) throws Exception {
        JSONArray devices = store.list(DEVICES);
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            if (d.optString("deviceId_ble").equalsIgnoreCase(bleId)) {
                return d;
            }
        }
        return null;
    }

    private JSONObject deviceById(String deviceId) throws Exception {
        JSONArray devices = store.list(DEVICES);
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            if (d.optString("deviceId").equals(deviceId)) {
                return d;
            }
        }
        return null;
    }

    /** Readings of bound devices (optionally one device / one type), oldest first. */
    private List<JSONObject> readings(String deviceId, String type) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = store.list(READINGS);
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (deviceById(r.optString("deviceId")) == null) {
                continue;
            }
            if (deviceId != null && !deviceId.equals(r.optString("deviceId"))) {
                continue;
            }
            if (type != null && !type.equals(r.optString("app_type"))) {
                continue;
            }
            list.add(r);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return HealthRoutes.compare(a.optString("times_tamp"), b.optString("times_tamp"));
            }
        });
        return list;
    }

    /** The health tab's card of a device type: its bound device (of two, the one read last) and latest reading, or null. */
    private Object summary(String type) throws Exception {
        JSONObject device = null;
        JSONArray devices = store.list(DEVICES);
        for (int i = 0; i < devices.length(); i++) {
            if (type.equals(devices.getJSONObject(i).optString("app_type"))
                    && (device == null || compare(lastTime(devices.getJSONObject(i), type), lastTime(device, type)) > 0)) {
                device = devices.getJSONObject(i);
            }
        }
        if (device == null) {
            return JSONObject.NULL;
        }
        JSONObject info = new JSONObject().put("deviceId", device.getString("deviceId"))
                .put("deviceName", device.getString("devicename")).put("img_url", device.optString("img_url"));
        List<JSONObject> readings = readings(device.getString("deviceId"), type);
        JSONObject last = readings.isEmpty() ? null : readings.get(readings.size() - 1);
        if (last != null) {
            info.put("time", last.getString("times_tamp"));
        }
        if ("bloodPressure".equals(type) && last != null) {
            info.put("high_pressure", last.getInt("high_pressure")).put("low_pressure", last.getInt("low_pressure"));
        } else if ("bloodSugar".equals(type) && last != null) {
            info.put("glucose_value", last.getString("glucose_value"));
        } else if ("physique".equals(type) && last != null) {
            info.put("weight", last.getString("weight"));
        } else if (("sport".equals(type) || "run".equals(type))) {
            int steps = 0;
            int meters = 0;
            int kcal = 0;
            // the totals of the last reading's day
            String day = dayOf(last);
            for (JSONObject r : readings) {
                if (!dayOf(r).equals(day)) {
                    continue;
                }
                steps += r.optInt("steps");
                meters += r.optInt("meters");
                kcal += r.optInt("calories");
            }
            info.put("sport_steps_day_total", String.valueOf(steps)).put("sport_meters_day_total", String.valueOf(meters))
                    .put("sport_calories_day_total", String.valueOf(kcal)).put("sport_steps_goal", stepsGoal());
        }
        return info;
    }

    /** The time of the device's latest reading of the type ("" for none). */
    private String lastTime(JSONObject device, String type) throws Exception {
        List<JSONObject> list = readings(device.getString("deviceId"), type);
        return list.isEmpty() ? "" : list.get(list.size() - 1).getString("times_tamp");
    }

    /** The local day of a reading ("" for none). */
    private static String dayOf(JSONObject r) throws Exception {
        return r == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new SimpleDateFormat(TIME, Locale.US).parse(r.getString("times_tamp")));
    }

    /** The daily step goal the user saved on the profile page (addUserDetail), else 10000. */
    private int stepsGoal() {
        return store.object("user_detail").optInt("sport_steps_goal", 10000);
    }

    private static JSONObject timelineEntry(JSONObject r) throws Exception {
        String type = r.optString("app_type");
        JSONObject data = new JSONObject();
        String dataType;
        if ("bloodPressure".equals(type)) {
            dataType = "5";
            data.put("heart_rate", String.valueOf(r.getInt("heart_rate")))
                    .put("low_pressure", String.valueOf(r.getInt("low_pressure")))
                    .put("high_pressure", String.valueOf(r.getInt("high_pressure")));
        } else if ("bloodSugar".equals(type)) {
            dataType = "3";
            data.put("measure_time_type", String.valueOf(r.optInt("measure_time_type", 1)))
                    .put("measure_time", r.getString("times_tamp")).put("glucose_value", r.getString("glucose_value"));
        } else if ("physique".equals(type)) {
            dataType = "4";
            data.put("weight", r.getString("weight")).put("body_fat_ratio", r.getString("body_fat_ratio"));
        } else if ("sport".equals(type) || "run".equals(type)) {
            dataType = "2";
            data.put("sport_meters_single", String.valueOf(r.optInt("meters")))
                    .put("sport_type_single", "run".equals(type) ? "2" : "1")
                    .put("sport_calories_single", String.valueOf(r.optInt("calories")))
                    .put("sport_steps_single", String.valueOf(r.optInt("steps")));
        } else if ("sleep".equals(type)) {
            dataType = "1";
            data.put("sleep_light_minutes", r.optString("sleep_light_minutes")).put("sleep_drop_minutes", r.optString("sleep_drop_minutes"))
                    .put("sleep_deep_minutes", r.optString("sleep_deep_minutes"))
                    .put("sleep_total_minutes", r.optString("sleep_total_minutes"));
        } else {
            return null;
        }
        return new JSONObject().put("timestamp", r.getString("times_tamp")).put("data_type", dataType)
                .put("datalist", data.toString());
    }

    /** A reading from one measurement frame (hex text), or null when it is not one. */
    static JSONObject parseFrame(String hex) throws Exception {
        String clean = hex.replace(" ", "");
        if (clean.length() < 6) {
            return null;
        }
        byte[] b = new byte[clean.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16);
        }
        int command = b[1] & 0xff;
        int length = b[2] & 0xff;
        if (b.length < 3 + length) {
            return null;
        }
        JSONObject r = new JSONObject();
        switch (command) {
            case 0x01:
                if (length < 5) {
                    return null;
                }
                r.put("high_pressure", u16(b, 3)).put("low_pressure", u16(b, 5)).put("heart_rate", b[7] & 0xff);
                return r;
            case 0x02:
                if (length < 4) {
                    return null;
                }
                r.put("weight", tenths(u16(b, 3))).put("body_fat_ratio", tenths(u16(b, 5)));
                return r;
            case 0x03:
                if (length < 3) {
                    return null;
                }
                r.put("glucose_value", tenths(u16(b, 3))).put("measure_time_type", b[5] & 0xff);
                return r;
            case 0x04:
                if (length < 10) {
                    return null;
                }
                r.put("steps", (u16(b, 3) << 16) | u16(b, 5)).put("meters", (u16(b, 7) << 16) | u16(b, 9))
                        .put("calories", u16(b, 11));
                return r;
            default:
                return null;
        }
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
    }

    private static String tenths(int v) {
        return (v / 10) + "." + (v % 10);
    }

    static String now() {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date());
    }

    static int compare(String a, String b) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(TIME, Locale.US);
            return f.parse(a).compareTo(f.parse(b));
        } catch (Exception e) {
            return a.compareTo(b);
        }
    }
}

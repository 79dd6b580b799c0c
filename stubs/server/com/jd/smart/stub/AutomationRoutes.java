package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Stand-in: the backend endpoints of timers, scenes and device linkage rules. It keeps them in
 * memory (store lists "timers", "timer_logs", "scenes", "scene_records", "ifttt"), so what is
 * created is listed and what is switched or deleted reads back so. The devices are the user's
 * ({@link DeviceRoutes}) whose product has streams that scenes and rules can set; running a scene
 * or a timer sets those streams on the device, pushes its new snapshot and records the run.
 */
public class AutomationRoutes implements Routes {

    static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private Store store;

    public void register(final BackendServer server) {
        store = server.store();

        // ---- devices that can take part in scenes and rules ----
        server.on("/f/service/getIftttDeviceList", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject result = new JSONObject();
                synchronized (store) {
                    result.put("list", new JSONArray(devices().toString()));
                }
                return Reply.ok(result.toString());
            }
        });

        // ---- scenes ----
        server.on("/c/service/checkSceneName", new Handler() {
            public Reply handle(Request request) throws Exception {
                String name = request.param("name", "");
                String id = request.param("id", "");
                synchronized (store) {
                    JSONArray scenes = store.list("scenes");
                    for (int i = 0; i < scenes.length(); i++) {
                        JSONObject s = scenes.getJSONObject(i);
                        if (s.optString("name").equals(name) && !s.optString("id").equals(id)) {
                            return Reply.error("1", "场景名称已存在");
                        }
                    }
                }
                return Reply.ok("");
            }
        });
        server.on("/c/service/createScene", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject p = request.params();
                if (p.optString("name").trim().isEmpty()) {
                    return Reply.error("1", "请输入场景名称");
                }
                JSONArray items = itemsOf(p);
                if (items.length() == 0) {
                    return Reply.error("1", "请添加任务");
                }
                JSONObject scene = new JSONObject();
                synchronized (store) {
                    scene.put("id", String.valueOf(store.nextId("scene")));
                    scene.put("name", p.optString("name"));
                    scene.put("status", "5");
                    scene.put("items", withIds(items));
                    store.list("scenes").put(scene);
                }
                return Reply.ok(new JSONObject().put("id", scene.getString("id")).toString());
            }
        });
        server.on("/c/service/updateScene", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject p = request.params();
                synchronized (store) {
                    JSONObject scene = find(store.list("scenes"), "id", p.optString("id"));
                    if (scene == null) {
                        return Reply.error("404", "场景不存在");
                    }
                    scene.put("name", p.optString("name", scene.optString("name")));
                    scene.put("items", withIds(itemsOf(p)));
                }
                return Reply.ok("");
            }
        });
        server.on("/c/service/listScene", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray out = new JSONArray();
                synchronized (store) {
                    JSONArray scenes = store.list("scenes");
                    for (int i = 0; i < scenes.length(); i++) {
                        JSONObject s = scenes.getJSONObject(i);
                        JSONArray imags = new JSONArray();
                        JSONArray items = s.getJSONArray("items");
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject device = find(devices(), "feed_id", items.getJSONObject(j).optString("feed_id"));
                            if (device != null) {
                                imags.put(device.optString("p_img_url"));
                            }
                        }
                        out.put(new JSONObject().put("id", s.get("id")).put("name", s.get("name")).put("imags", imags));
                    }
                }
                return Reply.ok(out.toString());
            }
        });
        server.on("/c/service/getSceneDetail", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONObject scene = find(store.list("scenes"), "id", request.param("id", ""));
                    if (scene == null) {
                        return Reply.error("404", "场景不存在");
                    }
                    JSONObject result = new JSONObject();
                    result.put("id", scene.get("id"));
                    result.put("name", scene.get("name"));
                    result.put("status", scene.optString("status", "5"));
                    JSONArray items = new JSONArray();
                    JSONArray saved = scene.getJSONArray("items");
                    for (int i = 0; i < saved.length(); i++) {
                        items.put(detailItem(saved.getJSONObject(i)));
                    }
                    result.put("items", items);
                    // A run is shown as running on the first read after it starts, then done.
                    if ("2".equals(scene.optString("status"))) {
                        scene.put("status", "3");
                    }
                    return Reply.ok(result.toString());
                }
            }
        });
        server.on("/c/service/executeScene", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONObject scene = find(store.list("scenes"), "id", request.param("id", ""));
                    if (scene == null) {
                        return Reply.error("404", "场景不存在");
                    }
                    JSONArray items = scene.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject device = DeviceRoutes.find(item.optString("feed_id"));
                        JSONArray streams = item.optJSONArray("streams");
                        if (device != null && streams != null) {
                            for (int j = 0; j < streams.length(); j++) {
                                setStream(device, streams.getJSONObject(j).optString("stream_id"),
                                        streams.getJSONObject(j).optString("current_value"));
                            }
                        }
                    }
                    scene.put("status", "2");
                    scene.put("executed", scene.optInt("executed") + 1);
                    JSONObject record = new JSONObject();
                    record.put("id", String.valueOf(store.nextId("scene_record")));
                    record.put("scene_id", scene.get("id"));
                    record.put("scene_name", scene.get("name"));
                    record.put("execute_time", MINUTE.format(new Date()));
                    record.put("status", "3");
                    store.list("scene_records").put(record);
                }
                return Reply.ok(new JSONObject().put("sceneStatus", "2").toString());
            }
        });
        server.on("/c/service/stopScene", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONObject scene = find(store.list("scenes"), "id", request.param("id", ""));
                    if (scene != null) {
                        scene.put("status", "3");
                    }
                }
                return Reply.ok(new JSONObject().put("sceneStatus", "3").toString());
            }
        });
        server.on("/c/service/delScene", new Handler() {
            public Reply handle(Request request) throws Exception {
                // The body is a JSON array of {"id": ...}.
                JSONArray ids = request.body.trim().startsWith("[") ? new JSONArray(request.body)
                        : new JSONArray().put(request.params());
                synchronized (store) {
                    for (int i = 0; i < ids.length(); i++) {
                        String id = ids.getJSONObject(i).optString("id");
                        if (!remove(store.list("scenes"), "id", id)) {
                            removeTask(id);
                        }
                    }
                }
                return Reply.ok("");
            }
        });
        server.on("/c/service/listSceneRecord", new Handler() {
            public Reply handle(Request request) throws Exception {
                int page = Integer.parseInt(request.param("pageIndex", "1"));
                int size = Integer.parseInt(request.param("pageSize", "20"));
                JSONArray out = new JSONArray();
                synchronized (store) {
                    JSONArray records = store.list("scene_records");
                    for (int i = records.length() - 1 - (page - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
                        out.put(records.get(i));
                    }
                }
                return Reply.ok(out.toString());
            }
        });

        // ---- timers ----
        if (!server.handles("/f/service/getServerTime")) {
            server.on("/f/service/getServerTime", new Handler() {
                public Reply handle(Request request) throws Exception {
                    return Reply.ok(new JSONObject().put("server_time", MINUTE.format(new Date())).put("gap_second", "5").toString());
                }
            });
        }
        server.on("/f/service/addTimedTask", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject task = timedTask(request);
                synchronized (store) {
                    task.put("task_id", String.valueOf(store.nextId("timer")));
                    task.put("task_status", "1");
                    task.put("saved_at", System.currentTimeMillis());
                    store.list("timers").put(task);
                }
                return Reply.ok(new JSONObject().put("task_id", task.get("task_id")).toString());
            }
        });
        server.on("/f/service/modifyTimedTask", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject task = timedTask(request);
                synchronized (store) {
                    JSONObject old = find(store.list("timers"), "task_id", task.optString("task_id"));
                    if (old == null) {
                        return Reply.error("404", "定时任务不存在");
                    }
                    for (Iterator<String> it = task.keys(); it.hasNext(); ) {
                        String key = it.next();
                        old.put(key, task.get(key));
                    }
                    // a saved timer is armed again (the list re-enables a single run this way)
                    old.put("task_status", "1");
                    // answered as an add is: the task's id (the list's re-enable reads it as an object)
                    return Reply.ok(new JSONObject().put("task_id", old.get("task_id")).toString());
                }
            }
        });
        server.on("/f/service/getTimedTaskByFeedIds", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray feeds = new JSONArray(request.param("feed_ids", "[]"));
                JSONArray out = new JSONArray();
                synchronized (store) {
                    runDue();
                    JSONArray timers = store.list("timers");
                    for (int i = 0; i < timers.length(); i++) {
                        JSONObject t = timers.getJSONObject(i);
                        for (int f = 0; f < feeds.length(); f++) {
                            if (feedOf(t).equals(feeds.getString(f))) {
                                out.put(listed(t));
                            }
                        }
                    }
                }
                return Reply.ok(out.toString());
            }
        });
        server.on("/f/service/getTimedTaskByTaskIds", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray ids = new JSONArray(request.param("task_ids", "[]"));
                JSONArray out = new JSONArray();
                synchronized (store) {
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject t = find(store.list("timers"), "task_id", ids.getString(i));
                        if (t != null) {
                            out.put(listed(t));
                        }
                    }
                }
                JSONObject result = new JSONObject().put("server_time", MINUTE.format(new Date())).put("list", out);
                return Reply.ok(out.toString());
            }
        });
        server.on("/f/service/removeTimedTask", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray ids = new JSONArray(request.param("task_ids", "[]"));
                synchronized (store) {
                    for (int i = 0; i < ids.length(); i++) {
                        remove(store.list("timers"), "task_id", ids.getString(i));
                    }
                }
                return Reply.ok("");
            }
        });
        server.on("/f/service/controlTimedTask", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray ids = new JSONArray(request.param("task_ids", "[]"));
                synchronized (store) {
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject t = find(store.list("timers"), "task_id", ids.getString(i));
                        if (t != null) {
                            // the state the app asks for ("control"), else the other one
                            t.put("task_status", request.param("control", "0".equals(t.optString("task_status")) ? "1" : "0"));
                        }
                    }
                }
                return Reply.ok("");
            }
        });
        server.on("/f/service/getTimedTaskResultByFeedId", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feed = request.param("feed_id", "");
                // the days asked for, start_time to end_time ("yyyy-MM-dd")
                String from = request.param("start_time", ""), to = request.param("end_time", "~") + "~";
                JSONArray out = new JSONArray();
                synchronized (store) {
                    runDue();
                    JSONArray logs = store.list("timer_logs");
                    for (int i = logs.length() - 1; i >= 0; i--) {
                        String at = logs.getJSONObject(i).optString("exec_time");
                        if (logs.getJSONObject(i).optString("feed_id").equals(feed) && at.compareTo(from) >= 0 && at.compareTo(to) < 0) {
                            out.put(logs.get(i));
                        }
                    }
                }
                return Reply.ok(out.toString());
            }
        });
        server.on("/f/service/removeTimedTaskResultByFeedId", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONArray logs = store.list("timer_logs");
                    for (int i = logs.length() - 1; i >= 0; i--) {
                        if (logs.getJSONObject(i).optString("feed_id").equals(request.param("feed_id", ""))) {
                            logs.remove(i);
                        }
                    }
                }
                return Reply.ok("");
            }
        });

        new LinkageRoutes().register(server, this);
    }

    // ---- helpers ----

    /**
     * Runs the switched-on timers whose time has come since they were saved (or last ran): sets
     * their stream on the device and logs the run. A single-run timer (fixed day and month) is
     * switched off after it runs.
     */
    void runDue() throws Exception {
        JSONArray timers = store.list("timers");
        long now = System.currentTimeMillis();
        for (int i = 0; i < timers.length(); i++) {
            JSONObject t = timers.getJSONObject(i);
            if (!"1".equals(t.optString("task_status"))) {
                continue;
            }
            long since = t.optLong("last_run", t.optLong("saved_at", now));
            t.put("saved_at", t.optLong("saved_at", now));
            String[] e = t.optString("task_time_express").split("_");
            if (e.length < 2) {
                continue;
            }
            Calendar due = Calendar.getInstance();
            due.set(Calendar.HOUR_OF_DAY, Integer.parseInt(e[1]));
            due.set(Calendar.MINUTE, Integer.parseInt(e[0]));
            due.set(Calendar.SECOND, 0);
            // its latest run up to now, which may be on an earlier day than today
            while (due.getTimeInMillis() > now || (due.getTimeInMillis() > since && !runsOn(e, due))) {
                due.add(Calendar.DAY_OF_MONTH, -1);
            }
            if (due.getTimeInMillis() <= since || due.getTimeInMillis() > now || !runsOn(e, due)) {
                continue;
            }
            JSONArray express = t.optJSONArray("task_express");
            String value = "";
            for (int j = 0; express != null && j < express.length(); j++) {
                JSONObject target = express.getJSONObject(j);
                JSONObject device = DeviceRoutes.find(target.optString("feed_id"));
                JSONArray streams = target.optJSONArray("stream");
                for (int k = 0; streams != null && k < streams.length(); k++) {
                    value = streams.getJSONObject(k).optString("stream_value");
                    if (device != null) {
                        setStream(device, streams.getJSONObject(k).optString("stream_id"), value);
                    }
                }
            }
            JSONObject log = new JSONObject();
            log.put("feed_id", feedOf(t));
            log.put("task_id", t.optString("task_id"));
            log.put("exec_time", String.format(Locale.CHINA, "%tF %<tR", due));
            log.put("stream_value", value);
            log.put("task_time_express", t.optString("task_time_express"));
            log.put("result", "0");
            store.list("timer_logs").put(log);
            t.put("last_run", now);
            if (e.length >= 5 && "*".equals(e[4]) && !"*".equals(e[3])) {
                t.put("task_status", "0");
            }
        }
    }

    /** The user's devices that can take part in scenes and rules. */
    JSONArray devices() throws Exception {
        return devicesOf(store);
    }

    /**
     * The user's devices ({@link DeviceRoutes}, kept in the same store) whose product has streams
     * that scenes and rules can set, each with those streams described and their current values.
     */
    JSONArray devicesOf(Store store) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray devices = DeviceRoutes.devices();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            // a device may describe its settable streams itself, else its product gives them
            JSONArray streams = d.has("linkage_streams") ? new JSONArray(d.getJSONArray("linkage_streams").toString())
                    : settableStreams(d.optString("product_id"));
            for (int j = 0; j < streams.length(); j++) {
                JSONObject now = find(d.getJSONArray("streams"), "stream_id", streams.getJSONObject(j).getString("stream_id"));
                streams.getJSONObject(j).put("current_value", now != null ? now.optString("current_value") : "0");
            }
            if (streams.length() > 0) {
                list.put(new JSONObject().put("feed_id", d.optString("feed_id")).put("product_id", d.optString("product_id"))
                        .put("type", "device").put("device_name", d.optString("device_name"))
                        .put("p_img_url", d.optString("p_img_url")).put("stream", streams));
            }
        }
        return list;
    }

    /** The streams of a product that scenes and rules can set: the lamp's switch, the purifier's mode and PM2.5. */
    private static JSONArray settableStreams(String product) throws Exception {
        JSONArray list = new JSONArray();
        if ("p1001".equals(product)) {
            list.put(stream("power", "开关", "[{\"1\":\"开\"},{\"0\":\"关\"}]"));
        } else if ("p1002".equals(product)) {
            list.put(stream("mode", "模式", "[{\"1\":\"自动\"},{\"2\":\"睡眠\"},{\"3\":\"强力\"}]"));
            // The purifier's second stream is numeric: a range with a unit and no value list.
            list.put(new JSONObject().put("stream_id", "pm25")
                    .put("stream_name", "PM2.5").put("value_type", "int")
                    .put("min_value", "0").put("max_value", "500").put("symbol", "μg/m³")
                    .put("deviceDes", new JSONArray()));
        }
        return list;
    }

    private static JSONObject stream(String stream, String streamName, String valueDes) throws Exception {
        JSONObject s = new JSONObject();
        s.put("stream_id", stream);
        s.put("stream_name", streamName);
        s.put("value_des", new JSONArray(valueDes));
        s.put("value_type", "int");
        // Common options of the stream (none here), as the linkage screens expect.
        s.put("deviceDes", new JSONArray());
        return s;
    }

    /** Sets a stream of a user's device and pushes its new snapshot to the pages that watch it. */
    static void setStream(JSONObject device, String streamId, String value) throws Exception {
        DeviceRoutes.setStream(device, streamId, value);
        DeviceSocketServer.pushSnapshot(device.optString("feed_id"), DeviceRoutes.snapshot(device));
    }

    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    static boolean remove(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private static JSONArray itemsOf(JSONObject p) throws Exception {
        Object items = p.opt("items");
        if (items instanceof JSONArray) {
            return (JSONArray) items;
        }
        return items == null ? new JSONArray() : new JSONArray(String.valueOf(items));
    }

    /** Gives each task that has no id yet (a new one) its own, which stays with it. */
    private JSONArray withIds(JSONArray items) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("id").isEmpty()) {
                items.getJSONObject(i).put("id", "t" + store.nextId("scene_task"));
            }
        }
        return items;
    }

    private void removeTask(String taskId) throws Exception {
        JSONArray scenes = store.list("scenes");
        for (int i = 0; i < scenes.length(); i++) {
            remove(scenes.getJSONObject(i).getJSONArray("items"), "id", taskId);
        }
    }

    /** A saved scene task as getSceneDetail shows it, with the device's name and labels. */
    private JSONObject detailItem(JSONObject item) throws Exception {
        JSONObject out = new JSONObject();
        out.put("id", item.optString("id"));
        String type = item.optString("device_type", "device");
        out.put("type", type);
        if ("time".equals(type)) {
            out.put("delay", item.optString("delay"));
            return out;
        }
        out.put("feed_id", item.optString("feed_id"));
        JSONObject device = find(devices(), "feed_id", item.optString("feed_id"));
        out.put("device_name", device != null ? device.optString("device_name") : "");
        out.put("images", device != null ? device.optString("p_img_url") : "");
        out.put("device_delete", device != null ? "0" : "4");
        JSONArray streams = new JSONArray();
        JSONArray saved = item.optJSONArray("streams");
        for (int i = 0; saved != null && i < saved.length(); i++) {
            JSONObject s = saved.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("stream_id", s.optString("stream_id"));
            o.put("current_value", s.optString("current_value"));
            String name = s.optString("stream_id");
            String label = s.optString("current_value");
            if (device != null) {
                JSONArray ds = device.getJSONArray("stream");
                for (int j = 0; j < ds.length(); j++) {
                    JSONObject d = ds.getJSONObject(j);
                    if (d.optString("stream_id").equals(s.optString("stream_id"))) {
                        name = d.optString("stream_name");
                        JSONArray des = d.optJSONArray("value_des");
                        for (int k = 0; des != null && k < des.length(); k++) {
                            if (des.getJSONObject(k).has(label)) {
                                label = des.getJSONObject(k).getString(label);
                                break;
                            }
                        }
                    }
                }
            }
            o.put("stream_name_zh", name);
            o.put("current_value_zh", label);
            streams.put(o);
        }
        out.put("streams", streams);
        return out;
    }

    /**
     * Whether a timer (expression minute_hour_day_month_weekdays_year) runs on day's date: a
     * single run on its day, month and year; a weekly one on its weekdays (1 Monday to 7 Sunday).
     */
    private static boolean runsOn(String[] e, Calendar day) {
        if (e.length >= 6 && !"*".equals(e[3])) {
            return Integer.parseInt(e[2]) == day.get(Calendar.DAY_OF_MONTH)
                    && Integer.parseInt(e[3]) == day.get(Calendar.MONTH) + 1 && Integer.parseInt(e[5]) == day.get(Calendar.YEAR);
        }
        String weekday = String.valueOf((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        return e.length < 5 || "*".equals(e[4]) || Arrays.asList(e[4].split(",")).contains(weekday);
    }

    private static JSONObject timedTask(Request request) throws Exception {
        Object t = request.params().opt("timed_task");
        return t instanceof JSONObject ? (JSONObject) t : new JSONObject(String.valueOf(t));
    }

    private static String feedOf(JSONObject task) throws Exception {
        JSONArray express = task.optJSONArray("task_express");
        return express != null && express.length() > 0 ? express.getJSONObject(0).optString("feed_id") : "";
    }

    /**
     * A timer as the lists read it: next run, minutes left, and each stream entry also keyed by
     * its stream id ({"power": "1"}).
     */
    static JSONObject listed(JSONObject t) throws Exception {
        JSONObject out = new JSONObject(t.toString());
        String[] e = t.optString("task_time_express").split("_");
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        if (e.length >= 2) {
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(e[1]));
            next.set(Calendar.MINUTE, Integer.parseInt(e[0]));
            next.set(Calendar.SECOND, 0);
            if (e.length >= 6 && !"*".equals(e[3])) {
                next.set(Integer.parseInt(e[5]), Integer.parseInt(e[3]) - 1, Integer.parseInt(e[2]));
            } else {
                for (int day = 0; day < 7 && (!next.after(now) || !runsOn(e, next)); day++) {
                    next.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        out.put("next_excute_time", MINUTE.format(next.getTime()));
        out.put("next_left_minutes", String.valueOf((next.getTimeInMillis() - now.getTimeInMillis()) / 60000));
        JSONArray express = out.optJSONArray("task_express");
        for (int i = 0; express != null && i < express.length(); i++) {
            JSONArray streams = express.getJSONObject(i).optJSONArray("stream");
            for (int j = 0; streams != null && j < streams.length(); j++) {
                JSONObject s = streams.getJSONObject(j);
                s.put(s.optString("stream_id"), s.optString("stream_value"));
            }
        }
        out.put("task_express", express == null ? JSONObject.NULL : express.toString());
        return out;
    }
}

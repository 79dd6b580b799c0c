package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the backend endpoints of the user's devices (device home, device page, settings,
 * camera, voice control; the weather and the unread device messages are HomeTabRoutes). It keeps the devices in memory (store list "user_devices",
 * seeded on first use with a lamp 1001, an air purifier 1002 and a camera 1003), so a rename, an
 * unbind or a control reads back. Each device keeps its streams; controlDevice sets them, and
 * {@link DeviceSocketServer} pushes the new snapshot to the app's status socket; each control goes
 * into the usage record (store list "usage_records"), as does each control the app made on the LAN
 * and uploads afterwards (operation). An unbind takes the device's timers with it (and a gateway's
 * sub-devices, p_feed_id),
 * and its linkage rules (store list "ifttt") once the user confirms. A gateway's sub-device
 * (main_sub_type 2) leaves the device list while its settings switch it off (sub_display_in_list 0).
 * <p>
 * The lamp has a native panel: its product template (an XML of control positions, root
 * attribute headimage) and the control configuration (type, stream and parameters per control
 * id) are served by getProductTemplate / getProductTemplateControls. The purifier has an h5 page
 * and its product can be controlled on the LAN (lancon 1; the others 0).
 * The camera's video address is refused with 7002 (a code is needed) until the app has sent the
 * camera a code (its stream update_encrypt).
 * A device's share code ("t:<feed>--<token>", generateToken; store list "share_tokens") adds it,
 * shared, to the devices of a user who scans it and does not hold it (submitFeedToken); the user
 * can give such a device up again (unsharedDevice).
 */
public class DeviceRoutes implements Routes {

    static Store store;

    public void register(final BackendServer server) {
        store = server.store();
        DeviceSocketServer.start();

        // ---- device home ----
        server.on("/f/service/listAllUserDevices", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray list = new JSONArray();
                synchronized (store) {
                    JSONArray devices = devices();
                    for (int i = 0; i < devices.length(); i++) {
                        // a gateway's sub-device (main_sub_type 2) is listed only while it is shown in the list
                        if (devices.getJSONObject(i).optInt("main_sub_type") != 2 || devices.getJSONObject(i).optInt("sub_display_in_list", 1) == 1) {
                            list.put(listItem(devices.getJSONObject(i)));
                        }
                    }
                }
                JSONObject group = new JSONObject();
                group.put("name", "我的设备");
                group.put("count", list.length());
                group.put("list", list);
                return Reply.ok(new JSONArray().put(group));
            }
        });

        // ---- device page ----
        Handler detail = new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONObject d = find(request.param("feed_id", ""));
                    if (d == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                    return Reply.ok(detail(d));
                }
            }
        };
        server.on("/f/service/getStreamsAndH5Info", detail);
        server.on("/f/service/getStreams", detail);
        // BindManager.bindFeed (the bind result's row button): the bound feed's product decides its page
        server.on("/f/service/getFeedDetail", detail);

        server.on("/f/service/getStreamSnapshot", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONObject d = find(request.param("feed_id", ""));
                    if (d == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                    return Reply.ok(snapshot(d));
                }
            }
        });

        server.on("/f/service/controlDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject p = request.params();
                JSONObject snapshot;
                synchronized (store) {
                    JSONObject d = find(p.optString("feed_id"));
                    if (d == null) {
                        return refused("203", "设备不存在或已解绑");
                    }
                    if (!"1".equals(d.optString("status"))) {
                        return refused("2001", "设备不在线");
                    }
                    JSONArray command = p.optJSONArray("command");
                    if (command == null) {
                        command = p.optJSONArray("json_body");
                    }
                    if (command == null || command.length() == 0) {
                        return refused("1", "缺少控制命令");
                    }
                    StringBuilder operation = new StringBuilder();
                    for (int i = 0; i < command.length(); i++) {
                        JSONObject c = command.getJSONObject(i);
                        operation.append(operation.length() > 0 ? "，" : "").append(operation(d, c));
                        setStream(d, c.optString("stream_id"), c.optString("current_value"));
                    }
                    snapshot = snapshot(d);
                    record(d, operation.toString(), System.currentTimeMillis());
                }
                DeviceSocketServer.pushSnapshot(p.optString("feed_id"), snapshot);
                JSONObject reply = new JSONObject(new String(Reply.ok(snapshot).body, "UTF-8"));
                reply.put("code", "200");
                return Reply.json(reply);
            }
        });

        // the controls the app made on the LAN (a JSON array of {feed_id, type, data [{stream_id, value}], result, time}):
        // a successful one sets the device's streams and goes into the usage record
        server.on("/c/service/operation", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray uploaded = new JSONArray(request.body.trim());
                synchronized (store) {
                    for (int i = 0; i < uploaded.length(); i++) {
                        JSONObject r = uploaded.getJSONObject(i);
                        JSONObject d = find(r.optString("feed_id"));
                        JSONArray data = r.optJSONArray("data");
                        if (d == null || data == null || !"success".equals(r.optString("result"))) {
                            continue;
                        }
                        StringBuilder operation = new StringBuilder();
                        for (int k = 0; k < data.length(); k++) {
                            JSONObject c = new JSONObject().put("stream_id", data.getJSONObject(k).optString("stream_id"))
                                    .put("current_value", data.getJSONObject(k).optString("value"));
                            operation.append(operation.length() > 0 ? "，" : "").append(operation(d, c));
                            setStream(d, c.optString("stream_id"), c.optString("current_value"));
                        }
                        long time = System.currentTimeMillis();
                        try {
                            time = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(r.optString("time")).getTime();
                        } catch (java.text.ParseException e) {
                            // an unreadable time is taken as now
                        }
                        record(d, operation.toString(), time);
                    }
                }
                return Reply.ok("");
            }
        });

        server.on("/c/service/getMenus", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject help = new JSONObject().put("show", "使用帮助").put("type", "view")
                        .put("url", "https://web.example/help/device.html");
                return Reply.ok(new JSONObject().put("button", new JSONArray().put(help)));
            }
        });

        server.on("/c/service/getProductTemplate", new Handler() {
            public Reply handle(Request request) throws Exception {
                String product = request.param("product_id", request.param("productId", ""));
                if (!"p1001".equals(product)) {
                    return Reply.error("1", "产品没有模板");
                }
                return Reply.ok("<device deviceid=\"p1001\" headimage=\"https://web.example/img/lamp_head.png\">"
                        + "<control id=\"power_switch\" left=\"40\" top=\"40\" width=\"96\" height=\"48\" label=\"开关\"/>"
                        + "<control id=\"color\" left=\"40\" top=\"120\" width=\"240\" height=\"40\"/>"
                        + "<control id=\"timer\" left=\"200\" top=\"40\" width=\"48\" height=\"48\"/>"
                        + "<control id=\"commit\" left=\"40\" top=\"180\" width=\"240\" height=\"48\" label=\"确定\"/>"
                        + "<control id=\"mode\" left=\"40\" top=\"240\" width=\"240\" height=\"40\"/>"
                        + "</device>");
            }
        });

        server.on("/c/service/getProductTemplateControls", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject config = new JSONObject();
                JSONObject switchParams = new JSONObject()
                        .put("on", new JSONObject().put("pText", "开").put("pCtrlValue", "1"))
                        .put("off", new JSONObject().put("pText", "关").put("pCtrlValue", "0"));
                config.put("power_switch", new JSONObject().put("typeid", "CCSwitchWithText")
                        .put("streamid", "power").put("parameters", switchParams.toString()));
                config.put("color", new JSONObject().put("typeid", "CCColorPicker")
                        .put("streamid", "color").put("parameters", "{}"));
                // the timer control opens the lamp's timed tasks of its power stream
                JSONObject power = new JSONObject().put("stream_id", "power").put("type", "int").put("stream_name", "开关")
                        .put("value_des", "[{\"1\":\"开\"},{\"0\":\"关\"}]");
                config.put("timer", new JSONObject().put("typeid", "CCTimerTask").put("streamid", "power")
                        .put("parameters", new JSONObject().put("streams_desc", new JSONArray().put(power)).toString()));
                config.put("commit", new JSONObject().put("typeid", "CCButtonCommit").put("parameters", "{}"));
                JSONObject modes = new JSONObject().put("items", new JSONArray()
                        .put(new JSONObject().put("pItemName", "柔光").put("pCurValue", "1"))
                        .put(new JSONObject().put("pItemName", "阅读").put("pCurValue", "2")));
                config.put("mode", new JSONObject().put("typeid", "CCRadioButton").put("streamid", "mode")
                        .put("parameters", modes.toString()));
                return Reply.ok(config);
            }
        });

        // ---- settings ----
        server.on("/f/service/renameDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                String name = request.param("device_name", request.param("name", "")).trim();
                if (name.isEmpty()) {
                    return Reply.error("1", "设备名称不能为空");
                }
                synchronized (store) {
                    JSONObject d = find(request.param("feed_id", ""));
                    if (d == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                    d.put("device_name", name);
                    // a health device's name as the health tab and its screens read it (HealthRoutes)
                    JSONArray health = store.list(HealthRoutes.DEVICES);
                    for (int i = 0; i < health.length(); i++) {
                        if (d.optString("feed_id").equals(health.getJSONObject(i).optString("feed_id"))) {
                            health.getJSONObject(i).put("devicename", name);
                        }
                    }
                    return Reply.ok(detail(d));
                }
            }
        });

        // a gateway's sub-devices shown in the device list or not ({display 0|1, devices [{feed_id}]})
        server.on("/f/service/subDeviceDisplayInMainList", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray asked = request.params().optJSONArray("devices");
                synchronized (store) {
                    for (int i = 0; asked != null && i < asked.length(); i++) {
                        JSONObject d = find(asked.getJSONObject(i).optString("feed_id"));
                        if (d == null || d.optInt("main_sub_type") != 2) {
                            return Reply.error("203", "子设备不存在");
                        }
                        d.put("sub_display_in_list", request.params().optInt("display"));
                    }
                }
                return Reply.ok("");
            }
        });

        server.on("/f/service/unbindDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONArray devices = devices();
                    String feed = request.param("feed_id", "");
                    JSONArray rules = store.list("ifttt");
                    for (int i = 0; i < devices.length(); i++) {
                        if (devices.getJSONObject(i).optString("feed_id").equals(feed)) {
                            // a device in linkage rules is deleted only when the user confirms (force 1); its rules go with it
                            if (!"1".equals(request.param("force", "0")) && linkedRule(rules, feed) >= 0) {
                                return Reply.error("2011", "删除设备后，该设备参与的设备互联也会被删除");
                            }
                            for (int r; (r = linkedRule(rules, feed)) >= 0; ) {
                                rules.remove(r);
                            }
                            devices.remove(i);
                            // a gateway's sub-devices go with it
                            for (int s = devices.length() - 1; s >= 0; s--) {
                                if (feed.equals(devices.getJSONObject(s).optString("p_feed_id"))) {
                                    devices.remove(s);
                                }
                            }
                            // the device's timers go with it
                            JSONArray timers = store.list("timers");
                            for (int t = timers.length() - 1; t >= 0; t--) {
                                JSONArray express = timers.getJSONObject(t).optJSONArray("task_express");
                                if (express != null && express.length() > 0
                                        && feed.equals(express.getJSONObject(0).optString("feed_id"))) {
                                    timers.remove(t);
                                }
                            }
                            return Reply.ok("");
                        }
                    }
                    // a car device is kept in the car devices' list (CarRoutes)
                    JSONArray cars = CarRoutes.cars();
                    for (int i = 0; i < cars.length(); i++) {
                        if (cars.getJSONObject(i).optString("feed_id").equals(feed)) {
                            cars.remove(i);
                            return Reply.ok("");
                        }
                    }
                }
                return Reply.error("203", "设备不存在或已解绑");
            }
        });

        // ---- camera ----
        server.on("/f/service/getVideoAddress", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feed = request.param("feed_id", "");
                synchronized (store) {
                    JSONObject d = find(feed);
                    if (d == null || !"105001".equals(d.optString("cid"))) {
                        return Reply.error("1", "不是摄像头");
                    }
                    // the video is encrypted: until the app has sent the camera a code (stream update_encrypt) it asks for one
                    JSONObject code = AutomationRoutes.find(d.getJSONArray("streams"), "stream_id", "update_encrypt");
                    if (code == null || code.optString("current_value").isEmpty()) {
                        return Reply.error("7002", "请输入验证码");
                    }
                }
                String resolution = request.param("resolution", "240");
                JSONObject result = new JSONObject();
                result.put("video_address", "rtmp://video.example/live/" + feed + "_" + resolution);
                result.put("resolution", new JSONArray().put(240).put(480).put(720));
                return Reply.ok(result);
            }
        });

        // ---- voice control ----
        server.on("/f/service/voiceText2Command", new Handler() {
            public Reply handle(Request request) throws Exception {
                String text = request.param("text", "");
                String value = text.contains("打开") || text.contains("开启") ? "1"
                        : text.contains("关闭") || text.contains("关掉") ? "0" : null;
                JSONObject snapshot = null;
                String feed = null;
                String desc;
                synchronized (store) {
                    JSONObject target = null;
                    JSONArray devices = devices();
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject d = devices.getJSONObject(i);
                        if (text.contains(d.optString("device_name")) && d.has("power_stream")) {
                            target = d;
                        }
                    }
                    if (target == null || value == null) {
                        return Reply.error("1", "没听懂您要控制哪个设备");
                    }
                    setStream(target, "power", value);
                    feed = target.optString("feed_id");
                    snapshot = snapshot(target);
                    desc = "已为您" + ("1".equals(value) ? "打开" : "关闭") + target.optString("device_name");
                }
                DeviceSocketServer.pushSnapshot(feed, snapshot);
                return Reply.ok(new JSONObject().put("desc", desc).put("feed_id", feed));
            }
        });

        // ---- product pictures (plain coloured squares) ----
        String[][] pictures = {{"p1001", "f5b041"}, {"p1002", "85c1e9"}, {"p1003", "82e0aa"}, {"lamp_head", "fdebd0"}};
        for (final String[] picture : pictures) {
            server.on("/img/" + picture[0] + ".png", new Handler() {
                public Reply handle(Request request) throws Exception {
                    return Reply.bytes("image/png", png(Integer.parseInt(picture[1], 16)));
                }
            });
        }

        // ---- the device home's header, messages and weather ----
        // getWeatherInfo: HomeTabRoutes (weather per city)
        server.on("/c/service/getGreeting", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.ok(new JSONObject().put("title", "你好").put("content", "欢迎回家"));
            }
        });
        server.on("/c/service/getTopNews", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.ok(new JSONObject());
            }
        });
        server.on("/f/service/getLastUnAddDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                // the newest of the devices waiting to be added (AddDeviceRoutes' "wait_devices"), for the card home's popup
                synchronized (store) {
                    JSONArray waiting = store.list("wait_devices");
                    JSONObject last = waiting.length() == 0 ? null : waiting.getJSONObject(waiting.length() - 1);
                    return Reply.ok(last == null ? new JSONObject() : new JSONObject().put("name", last.optString("name"))
                            .put("type", last.optString("product_model")).put("url", last.optString("img_url"))
                            .put("product_uuid", last.optString("product_uuid")));
                }
            }
        });
        // getUnreadedDeviceMsg: HomeTabRoutes (from the message centre's messages)

        // ---- settings: attributes, timed tasks, sharing ----
        server.on("/f/service/listDeviceAttributes", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray attrs = new JSONArray();
                synchronized (store) {
                    JSONObject d = find(request.param("feed_id", ""));
                    if (d == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                    attrs.put(new JSONObject().put("name", "设备ID").put("value", d.optString("device_id")));
                    attrs.put(new JSONObject().put("name", "产品").put("value", d.optString("product_name")));
                }
                JSONObject reply = new JSONObject(new String(Reply.ok(attrs).body, "UTF-8"));
                reply.put("", attrs);
                return Reply.json(reply);
            }
        });
        server.on("/s/service/getDeviceTimedTaskInfo", new Handler() {
            public Reply handle(Request request) throws Exception {
                // the device's timers are those the timer endpoints keep (store list "timers")
                String feed = request.param("feed_id", "");
                int count = 0;
                synchronized (store) {
                    JSONArray timers = store.list("timers");
                    for (int i = 0; i < timers.length(); i++) {
                        JSONArray express = timers.getJSONObject(i).optJSONArray("task_express");
                        if (express != null && express.length() > 0
                                && feed.equals(express.getJSONObject(0).optString("feed_id"))) {
                            count++;
                        }
                    }
                }
                return Reply.ok(new JSONObject().put("timed_task_count", count));
            }
        });
        server.on("/c/service/queryShareInfo", new Handler() {
            public Reply handle(Request request) throws Exception {
                // the product's share page (the settings page offers "share the device" when present)
                String uuid = request.param("prod_uuid", "");
                return Reply.ok(new JSONObject().put("title", "推荐一款智能设备")
                        .put("url", "https://share.example/product?uuid=" + uuid));
            }
        });
        server.on("/f/service/generateToken", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feed = request.param("feed_id", "");
                String token = "share-" + feed + "-" + store.nextId("share_token");
                synchronized (store) {
                    JSONObject d = find(feed);
                    if (d == null) {
                        return Reply.error("203", "设备不存在或已解绑");
                    }
                    // the token and the device it shares, for the user who scans it
                    store.list("share_tokens").put(new JSONObject().put("token", token).put("feed_id", feed)
                            .put("device", new JSONObject(d.toString())));
                }
                // the QR text the scan screen takes as a shared device ("t:<feed>--<token>")
                return Reply.ok(new JSONObject().put("token", token)
                        .put("url", "t:" + feed + "--" + token).put("expire_desc", "二维码24小时内有效"));
            }
        });
        // QrCodeScanHandler, a shared device's code: a token given out for this feed adds the
        // device to the scanning user's devices as shared to them (isShared "0")
        server.on("/f/service/submitFeedToken", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feed = request.param("feed_id", "");
                String token = request.param("token", "");
                synchronized (store) {
                    JSONArray tokens = store.list("share_tokens");
                    JSONObject shared = null;
                    for (int i = 0; i < tokens.length(); i++) {
                        JSONObject t = tokens.getJSONObject(i);
                        if (token.equals(t.optString("token")) && feed.equals(t.optString("feed_id"))) {
                            shared = t;
                        }
                    }
                    if (shared == null) {
                        return Reply.error("2003", "二维码无效或已过期");
                    }
                    if (find(feed) != null) {
                        return Reply.error("2004", "您已拥有该设备");
                    }
                    devices().put(new JSONObject(shared.getJSONObject("device").toString()).put("is_shared", "0"));
                    return Reply.ok(new JSONObject().put("feed_id", feed));
                }
            }
        });
        // the settings' 放弃当前共享: a device shared to the user leaves the user's devices
        server.on("/f/service/unsharedDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONArray devices = devices();
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject d = devices.getJSONObject(i);
                        if (d.optString("feed_id").equals(request.param("feed_id", "")) && "0".equals(d.optString("is_shared"))) {
                            devices.remove(i);
                            return Reply.ok("");
                        }
                    }
                }
                return Reply.error("203", "设备不存在或不是共享给您的");
            }
        });
    }

    private static byte[] png(int rgb) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- the devices ----

    static JSONArray devices() throws Exception {
        JSONArray list = store.list("user_devices");
        if (list.length() == 0 && store.get("user_devices_seeded") == null) {
            store.put("user_devices_seeded", Boolean.TRUE);
            list.put(device("1001", "台灯", "p1001", "lamp-uuid", "101001", null,
                    "[{\"stream_id\":\"power\",\"stream_name\":\"开关\",\"current_value\":\"0\"},"
                            + "{\"stream_id\":\"color\",\"stream_name\":\"颜色\",\"current_value\":\"#FFFFFF\"},"
                            + "{\"stream_id\":\"mode\",\"stream_name\":\"模式\",\"current_value\":\"1\"}]"));
            list.getJSONObject(0).put("power_stream", true);
            list.put(device("1002", "空气净化器", "p1002", "purifier-uuid", "102001",
                    "https://web.example/h5/purifier/index.html",
                    "[{\"stream_id\":\"power\",\"stream_name\":\"开关\",\"current_value\":\"1\"},"
                            + "{\"stream_id\":\"mode\",\"stream_name\":\"模式\",\"current_value\":\"1\"}]"));
            list.getJSONObject(1).put("power_stream", true).put("lancon", 1);
            list.put(device("1003", "客厅摄像头", "p1003", "camera-uuid", "105001", null,
                    "[{\"stream_id\":\"update_encrypt\",\"stream_name\":\"验证码\",\"current_value\":\"\"}]"));
        }
        return list;
    }

    private static JSONObject device(String feed, String name, String product, String uuid, String cid,
                                     String h5, String streams) throws Exception {
        JSONObject d = new JSONObject();
        d.put("feed_id", feed);
        d.put("device_id", "dev" + feed);
        d.put("device_name", name);
        d.put("product_id", product);
        d.put("product_uuid", uuid);
        d.put("product_name", name);
        d.put("cid", cid);
        d.put("p_img_url", "https://web.example/img/" + product + ".png");
        d.put("status", "1");
        d.put("access_key", "ak" + feed);
        d.put("h5", h5 == null ? JSONObject.NULL : h5);
        d.put("streams", new JSONArray(streams));
        d.put("digest", 1);
        return d;
    }

    /** The device the stand-in holds under feed (the devices are seeded on first use), or null. */
    public static JSONObject device(String feed) {
        BackendServer.start();
        synchronized (store) {
            try {
                return find(feed);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** A refused control: the error envelope with the code and error_msg the panel's switch reads (its success carries code 200). */
    private static Reply refused(String code, String info) throws Exception {
        JSONObject reply = new JSONObject(new String(Reply.error(code, info).body, "UTF-8"));
        return Reply.json(reply.put("code", code).put("error_msg", info));
    }

    /** The index of the first linkage rule whose trigger or response names the feed, or -1. */
    private static int linkedRule(JSONArray rules, String feed) throws Exception {
        for (int r = 0; r < rules.length(); r++) {
            for (String part : new String[] {"trigger", "response"}) {
                JSONArray entries = rules.getJSONObject(r).optJSONArray(part);
                for (int e = 0; entries != null && e < entries.length(); e++) {
                    if (feed.equals(entries.getJSONObject(e).optString("feed_id"))) {
                        return r;
                    }
                }
            }
        }
        return -1;
    }

    static JSONObject find(String feed) throws Exception {
        JSONArray devices = devices();
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).optString("feed_id").equals(feed)) {
                return devices.getJSONObject(i);
            }
        }
        return null;
    }

    /** Puts a control of the device first in the user's usage record (AccountRoutes' queryOPlog), newest first. */
    static void record(JSONObject d, String operation, long time) throws Exception {
        JSONArray records = new JSONArray().put(new JSONObject().put("time", time)
                .put("device_name", d.optString("device_name")).put("operation", operation));
        JSONArray older = store.list("usage_records");
        for (int i = 0; i < older.length(); i++) {
            records.put(older.get(i));
        }
        store.put("usage_records", records);
    }

    /** A command as the usage record reads it: 打开 / 关闭 for the power stream, else the stream's name and value. */
    static String operation(JSONObject d, JSONObject command) throws Exception {
        String id = command.optString("stream_id");
        String value = command.optString("current_value");
        if ("power".equals(id)) {
            return "1".equals(value) ? "打开" : "关闭";
        }
        JSONObject stream = AutomationRoutes.find(d.getJSONArray("streams"), "stream_id", id);
        return (stream == null ? id : stream.optString("stream_name", id)) + "设为" + value;
    }

    static void setStream(JSONObject d, String streamId, String value) throws Exception {
        JSONArray streams = d.getJSONArray("streams");
        boolean found = false;
        for (int i = 0; i < streams.length(); i++) {
            if (streams.getJSONObject(i).optString("stream_id").equals(streamId)) {
                streams.getJSONObject(i).put("current_value", value);
                found = true;
            }
        }
        if (!found) {
            streams.put(new JSONObject().put("stream_id", streamId).put("current_value", value));
        }
        d.put("digest", d.optInt("digest") + 1);
    }

    /** An entry of the device home list (the app's DevDetailModel). */
    private static JSONObject listItem(JSONObject d) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : new String[] {"feed_id", "device_id", "device_name", "product_id", "product_uuid",
                "cid", "p_img_url", "status", "access_key", "ble_protocol", "deviceId_ble", "stream_type_list"}) {
            item.put(key, d.opt(key));
        }
        item.put("device_page_type", d.isNull("h5") ? "native" : "h5");
        item.put("c_img_url", d.optString("c_img_url", d.optString("p_img_url")));
        item.put("card_set_status", CardRoutes.hasDeviceCard(d.optString("feed_id")) ? "1" : "0");
        return item;
    }

    /** The device page's detail (the app's circletask.Result). */
    static JSONObject detail(JSONObject d) throws Exception {
        JSONObject device = new JSONObject();
        for (String key : new String[] {"feed_id", "device_id", "device_name", "status", "access_key", "main_sub_type"}) {
            device.put(key, d.opt(key));
        }
        device.put("sub_display_in_list", d.optInt("sub_display_in_list", 1));
        // a gateway's sub-devices (p_feed_id): their feed and product, which its page opens them by
        JSONArray subs = new JSONArray();
        for (int i = 0; i < devices().length(); i++) {
            JSONObject s = devices().getJSONObject(i);
            if (d.optString("feed_id").equals(s.optString("p_feed_id"))) {
                subs.put(new JSONObject().put("device", new JSONObject().put("feed_id", s.optString("feed_id")))
                        .put("product", new JSONObject().put("product_uuid", s.optString("product_uuid"))));
            }
        }
        if (subs.length() > 0) {
            device.put("sub_devices", subs);
        }
        JSONObject product = new JSONObject();
        for (String key : new String[] {"product_id", "product_uuid", "product_name", "cid", "p_img_url"}) {
            product.put(key, d.opt(key));
        }
        product.put("p_description", d.optString("product_name"));
        product.put("share_flag", 1);
        product.put("config_type", d.optString("config_type", "1101"));
        product.put("lancon", d.optInt("lancon"));
        JSONObject result = new JSONObject();
        result.put("device", device);
        result.put("product", product);
        // isShared "1": the user's own device, which can be shared ("0": shared to the user by someone)
        result.put("shared_info", new JSONObject().put("isShared", d.optString("is_shared", "1"))
                .put("shared_count", String.valueOf(d.optInt("shared_count"))));
        result.put("h5", d.isNull("h5") ? JSONObject.NULL : new JSONObject().put("url", d.getString("h5")).put("version", "1"));
        result.put("streams", new JSONArray(d.getJSONArray("streams").toString()));
        return result;
    }

    static JSONObject snapshot(JSONObject d) throws Exception {
        JSONObject s = new JSONObject();
        s.put("feed_id", d.optString("feed_id"));
        s.put("status", d.optString("status"));
        s.put("digest", String.valueOf(d.optInt("digest")));
        s.put("streams", new JSONArray(d.getJSONArray("streams").toString()));
        return s;
    }
}

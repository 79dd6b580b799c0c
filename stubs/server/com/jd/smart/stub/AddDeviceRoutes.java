package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in: the backend endpoints of adding devices. Products are kept in "products" (product_uuid
 * to product with its category cid and the device category device_cid its bound devices take, e.g.
 * 105001 a camera; a few are there from the start, a test may put more),
 * activated devices in "activated" (feed id to device), and each bound device is appended to the
 * list "devices" in the shape of a device-list entry (feed_id, device_id, device_name,
 * product_uuid, c_img_url, status) and joins the user's devices of {@link DeviceRoutes}, which the
 * home's device list and the device page read (a feed is bound while it is there). Sub-devices
 * found through a gateway are activated and bound in batches. The product and category icons it
 * names on static.example are plain coloured squares.
 */
public class AddDeviceRoutes implements Routes {

    /**
     * Products known from the start: uuid, name, config type, newdesc, protocol version, category,
     * device category;
     * a BLE 2.0 product (config type 3) also its device page and its streams, each with the TLV tag
     * (tag_id) the device reports it under.
     */
    static final String[][] PRODUCTS = {
            {"JDW113", "智能插座", "1113", "1", "1.0", "1", "101001"},
            {"JDW101", "智能灯泡", "1101", "1", "1.0", "1", "101001"},
            {"JDW121", "空气净化器", "1113", "0", "1.0", "1", "102001"},
            {"JDTV01", "智能电视", "1201", "0", "1.0", "2", "101001"},
            {"JDMN01", "4G摄像头", "1202", "0", "1.0", "2", "105001"},
            {"JDGW01", "门磁", "1113", "0", "1.0", "1", "101001"},
            {"JDGW02", "人体传感器", "1113", "0", "1.0", "1", "101001"},
            {"JDVAC1", "空调", "1113", "0", "1.0", "1", "101001"},
            {"JDGWHB", "智能网关", "1113", "1", "1.0", "1", "101001"},
            {"JDBL01", "蓝牙手环", "3", "0", "1.0", "1", "101001", "https://web.example/h5/band/index.html",
                    "[{\"stream_id\":\"steps\",\"stream_name\":\"步数\",\"current_value\":\"0\",\"tag_id\":\"4097\",\"ptype\":\"int\"}]"},
    };

    /** Gateways and the sub-devices they take. */
    static final String[][] GATEWAY_SUBS = {{"JDGWHB", "JDGW01", "1"}, {"JDGWHB", "JDGW02", "2"}};

    /** A gateway's sub-device (device_type 3: a gateway is chosen first); the gateway itself is a main device. */
    static boolean subDevice(String uuid) {
        for (String[] gs : GATEWAY_SUBS) {
            if (gs[1].equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /** The catalogue in "products": those known from the start are put back once a test has cleared the store. */
    static JSONObject products(Store store) {
        synchronized (store) {
            JSONObject products = store.object("products");
            for (String[] p : PRODUCTS) {
                try {
                    if (!products.has(p[0])) {
                        JSONObject product = new JSONObject();
                        if (p.length > 7) {
                            product.put("h5", p[7]).put("streams", new JSONArray(p[8]));
                        }
                        products.put(p[0], product.put("product_uuid", p[0]).put("name", p[1])
                                .put("config_type", p[2]).put("newdesc", Integer.parseInt(p[3]))
                                .put("protocol_version", p[4]).put("cid", p[5]).put("device_cid", p[6]).put("product_id", "100" + p[0].substring(4))
                                .put("secret_key", "key-" + p[0]).put("img_url", "https://static.example/p/" + p[0] + ".png")
                                .put("lancon", "1").put("device_type", subDevice(p[0]) ? 3 : 0)
                                .put("vendor_type", p[0].startsWith("JDVAC") ? "0xAC" : ""));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return products;
        }
    }

    /** A new activation of a device of the product: its feed with an access key. Called with the store locked. */
    static JSONObject activate(Store store, String uuid, String deviceId) throws Exception {
        String feedId = String.valueOf(180000000L + store.nextId("feed"));
        JSONObject device = new JSONObject().put("feed_id", feedId).put("device_id", deviceId)
                .put("product_uuid", uuid).put("access_key", "ak" + Long.toHexString(System.nanoTime()));
        store.object("activated").put(feedId, device);
        return device;
    }

    /** The feed of the device's activation for the product, activated now if it has none. Called with the store locked. */
    static String activation(Store store, String uuid, String deviceId) throws Exception {
        JSONObject activated = store.object("activated");
        for (Iterator<String> it = activated.keys(); it.hasNext(); ) {
            JSONObject d = activated.getJSONObject(it.next());
            if (deviceId.equals(d.optString("device_id")) && uuid.equals(d.optString("product_uuid"))) {
                return d.getString("feed_id");
            }
        }
        return activate(store, uuid, deviceId).getString("feed_id");
    }

    /** An activated feed is bound while it is among the user's devices (an unbind there ends it). */
    static boolean bound(JSONObject activated) throws Exception {
        return DeviceRoutes.find(activated.optString("feed_id")) != null;
    }

    /**
     * The activated feed joins the user's devices (once), named name or else its product's name;
     * returns the name. Called with the store locked.
     */
    static String bindFeed(Store store, String feedId, String name) throws Exception {
        JSONObject device = store.object("activated").getJSONObject(feedId);
        JSONObject p = products(store).getJSONObject(device.getString("product_uuid"));
        if (name.isEmpty()) {
            name = p.getString("name");
        }
        if (!bound(device)) {
            JSONObject bound = new JSONObject().put("feed_id", feedId).put("device_id", device.optString("device_id"))
                    .put("device_name", name).put("product_uuid", p.getString("product_uuid"))
                    .put("product_id", p.getString("product_id")).put("c_img_url", p.getString("img_url"))
                    .put("p_img_url", p.getString("img_url")).put("status", "1").put("type", 1);
            store.list("devices").put(bound);
            // the user's devices, as the home's device list and the device page read them
            DeviceRoutes.devices().put(new JSONObject(bound.toString()).put("product_name", p.getString("name"))
                    .put("cid", p.getString("device_cid")).put("access_key", device.getString("access_key"))
                    .put("config_type", p.getString("config_type")).put("h5", JSONObject.NULL).put("streams", new JSONArray()));
        }
        return name;
    }

    public void register(final BackendServer server) {
        final Store store = server.store();
        products(store);

        // ---- the product and category icons named above (plain coloured squares) ----
        String[] icons = new String[PRODUCTS.length + 2];
        for (int i = 0; i < PRODUCTS.length; i++) {
            icons[i] = "/p/" + PRODUCTS[i][0] + ".png";
        }
        icons[PRODUCTS.length] = "/c/1.png";
        icons[PRODUCTS.length + 1] = "/c/2.png";
        for (final String icon : icons) {
            server.on("static.example", icon, new Handler() {
                public Reply handle(Request request) throws Exception {
                    return Reply.bytes("image/png", CardRoutes.png(0x5dade2));
                }
            });
        }

        // QrCodeScanHandler / product lists: the product of a uuid.
        Handler product = new Handler() {
            public Reply handle(Request request) throws Exception {
                String uuid = request.param("product_uuid", request.param("prodUuid"));
                synchronized (store) {
                    JSONObject p = products(store).optJSONObject(uuid == null ? "" : uuid);
                    if (p == null) {
                        return Reply.error("1001", "产品不存在");
                    }
                    // a lookup from the scan screen (it sends the scanned text) is kept as scan history,
                    // each code once: scanned again, it comes first with its new date
                    String qr = request.param("qr_string");
                    if (qr != null && !qr.isEmpty()) {
                        AutomationRoutes.remove(store.list("scan_history"), "qr_string", qr);
                        store.list("scan_history").put(new JSONObject().put("name", p.getString("name"))
                                .put("img_url", p.getString("img_url")).put("qr_string", qr)
                                .put("add_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
                    }
                    return Reply.ok(new JSONObject(p.toString()));
                }
            }
        };
        server.on("/c/service/getProductByProdUuid", product);
        server.on("/c/service/checkProduct", product);

        // AddDeviceActivity: help pages per configuration method (none unless a test puts some).
        server.on("/c/service/getProductDesc", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    JSONObject steps = store.object("product_desc").optJSONObject(request.param("proUuid", ""));
                    return Reply.ok(steps == null ? new JSONObject() : new JSONObject(steps.toString()));
                }
            }
        });

        // OneKeyConfig: the frames to broadcast carry the network the device is to join.
        server.on("/c/service/getRule", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.ok(new JSONObject().put("ssid", request.param("ssid", "")).put("pass", request.param("pass", ""))
                        .put("pro_uuid", request.param("pro_uuid", "")).toString());
            }
        });

        // utils.bind.BindManager: a new feed id and access key for a device.
        server.on("/f/service/activate", new Handler() {
            public Reply handle(Request request) throws Exception {
                String uuid = request.param("product_uuid");
                String deviceId = request.param("device_id");
                synchronized (store) {
                    if (uuid == null || !products(store).has(uuid)) {
                        return Reply.error("1001", "产品不存在");
                    }
                    JSONObject activated = store.object("activated");
                    for (Iterator<String> it = activated.keys(); it.hasNext(); ) {
                        JSONObject d = activated.getJSONObject(it.next());
                        if (d.optString("device_id").equalsIgnoreCase(String.valueOf(deviceId)) && bound(d)) {
                            return Reply.error("1005", "设备已绑定");
                        }
                    }
                    JSONObject device = activate(store, uuid, deviceId);
                    String feedId = device.getString("feed_id");
                    return Reply.ok(new JSONObject().put("feed_id", feedId).put("access_key", device.getString("access_key"))
                            .put("server_ip", "iot-server.example:443").put("aes_server_ip", "iot-server.example:8443")
                            .put("joylink_server", "iot-server.example:2002"));
                }
            }
        });

        // BindManager: the activated feed joins the user's devices.
        server.on("/f/service/bind", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feedId = request.param("feed_id");
                synchronized (store) {
                    JSONObject device = store.object("activated").optJSONObject(feedId == null ? "" : feedId);
                    if (device == null || !device.optString("access_key").equals(request.param("access_key"))) {
                        return Reply.error("2001", "设备未激活");
                    }
                    String name = bindFeed(store, feedId, request.param("device_name", ""));
                    return Reply.ok(new JSONObject().put("feed_id", feedId).put("device_name", name));
                }
            }
        });

        // ScanResultAdapter, vendor appliances (bind mode 4): activated and bound in one step by the
        // id the vendor SDK gave the appliance; the vendor cloud binds it first, which it does only
        // for an appliance that joined its router and is online there.
        server.on("/c/service/activeBind", new Handler() {
            public Reply handle(Request request) throws Exception {
                String uuid = request.param("productUuid");
                String deviceId = request.param("deviceId", "");
                synchronized (store) {
                    if (uuid == null || !products(store).has(uuid)) {
                        return Reply.error("1001", "产品不存在");
                    }
                    if (VendorCloud.bind(VendorCloud.TOKEN, deviceId) == null) {
                        return Reply.error("2002", "设备不在线");
                    }
                    String feedId = activate(store, uuid, deviceId).getString("feed_id");
                    bindFeed(store, feedId, "");
                    return Reply.ok(new JSONObject().put("feedId", feedId));
                }
            }
        });

        // QrCodeScanHandler, a developer's debug device ("d=" code): activated (once) and bound in one step.
        server.on("/c/service/activeAndBindDebuggerDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                String uuid = request.param("product_uuid", "");
                synchronized (store) {
                    if (!products(store).has(uuid)) {
                        return Reply.error("1001", "产品不存在");
                    }
                    String feedId = activation(store, uuid, request.param("device_id", ""));
                    bindFeed(store, feedId, "");
                    return Reply.ok(new JSONObject().put("feed_id", feedId));
                }
            }
        });

        // BindManager: the bind state of found devices that already have a feed id.
        server.on("/f/service/getDeviceBindStatus", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray asked = request.params().optJSONArray("devices");
                JSONArray result = new JSONArray();
                synchronized (store) {
                    for (int i = 0; asked != null && i < asked.length(); i++) {
                        String feedId = asked.getJSONObject(i).optString("feed_id");
                        JSONObject d = store.object("activated").optJSONObject(feedId);
                        // a bound feed is among the user's devices (1)
                        int status = d != null && bound(d) ? 1 : 0;
                        result.put(new JSONObject().put("feed_id", feedId).put("bind_status", status)
                                .put("bind_users", "[]"));
                    }
                }
                return Reply.ok(result);
            }
        });

        // AddTVDeviceActivity / AddMobileNetDeviceActivity: the device is ready once it reported
        // itself online (a test or a device stand-in puts its id in "ready_devices"); it is then
        // activated (once) and joins the user's devices.
        server.on("/f/service/readyBind", new Handler() {
            public Reply handle(Request request) throws Exception {
                String deviceId = request.param("device_id", "");
                String uuid = request.param("product_uuid", "");
                synchronized (store) {
                    JSONArray ready = store.list("ready_devices");
                    for (int i = 0; i < ready.length(); i++) {
                        if (deviceId.equals(ready.optString(i)) && products(store).has(uuid)) {
                            bindFeed(store, activation(store, uuid, deviceId), "");
                            return Reply.ok(new JSONObject().put("ready", true).put("device_id", deviceId));
                        }
                    }
                }
                return Reply.error("3001", "设备未就绪");
            }
        });

        // QrCodeScanHandler, vendor codes: the vendor cloud's access token for this user, and our
        // product for a vendor device type (products with "vendor_type").
        server.on("/c/service/getMideaToken", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.ok(new JSONObject().put("accessToken", VendorCloud.TOKEN));
            }
        });
        server.on("/c/service/getProductByType", new Handler() {
            public Reply handle(Request request) throws Exception {
                String type = request.param("mideaProType", "");
                synchronized (store) {
                    JSONObject products = products(store);
                    for (Iterator<String> it = products.keys(); it.hasNext(); ) {
                        JSONObject p = products.getJSONObject(it.next());
                        if (type.equalsIgnoreCase(p.optString("vendor_type"))) {
                            return Reply.ok(new JSONObject(p.toString()));
                        }
                    }
                }
                return Reply.error("1001", "产品不存在");
            }
        });
        VendorCloud.start();

        // ScanHistoryActivity: what was scanned before, newest first.
        server.on("/c/service/getProductHistoryRecordList", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray list = new JSONArray();
                synchronized (store) {
                    JSONArray all = store.list("scan_history");
                    for (int i = all.length() - 1; i >= 0; i--) {
                        list.put(all.get(i));
                    }
                }
                return list.length() == 0 ? Reply.ok(null) : Reply.ok(list);
            }
        });

        // WifiConfigUploader: each configuration's record (step, result, phone and router), kept
        // in "config_records".
        server.on("/c/service/configRecord", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    store.list("config_records").put(new JSONObject(request.params().toString()));
                }
                return Reply.ok(true);
            }
        });

        // ChooseGWActivity: the user's gateways that take the sub-device (product_uuid), as the
        // user's devices hold them now (renamed or unbound).
        server.on("/f/service/queryMainDevice", new Handler() {
            public Reply handle(Request request) throws Exception {
                String sub = request.param("product_uuid", "");
                JSONArray result = new JSONArray();
                synchronized (store) {
                    JSONArray devices = DeviceRoutes.devices();
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject d = devices.getJSONObject(i);
                        for (String[] gs : GATEWAY_SUBS) {
                            if (gs[0].equals(d.optString("product_uuid")) && gs[1].equals(sub)) {
                                JSONObject p = products(store).getJSONObject(gs[0]);
                                result.put(new JSONObject().put("feed_id", d.optString("feed_id"))
                                        .put("device_name", d.optString("device_name")).put("product_name", p.getString("name"))
                                        .put("img_url", p.opt("img_url")));
                            }
                        }
                    }
                }
                return Reply.ok(result);
            }
        });

        // GateawayDevListUI: the kinds of sub-device a gateway (feed_id) takes and how each is
        // added (sub_add_type 1 QR scan, 2 search, 3 physical key).
        server.on("/f/service/querySubdeviceTypesSupported", new Handler() {
            public Reply handle(Request request) throws Exception {
                String feedId = request.param("feed_id", "");
                JSONArray types = new JSONArray();
                synchronized (store) {
                    JSONArray devices = DeviceRoutes.devices();
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject d = devices.getJSONObject(i);
                        if (!feedId.equals(d.optString("feed_id"))) continue;
                        for (String[] gs : GATEWAY_SUBS) {
                            if (gs[0].equals(d.optString("product_uuid"))) {
                                JSONObject p = products(store).getJSONObject(gs[1]);
                                types.put(new JSONObject().put("product_id", Long.parseLong(p.getString("product_id").replaceAll("\\D", "0")))
                                        .put("product_name", p.getString("name")).put("product_uuid", gs[1])
                                        .put("sub_add_type", Integer.parseInt(gs[2])).put("img_url", p.getString("img_url")));
                            }
                        }
                    }
                }
                return Reply.ok(new JSONObject().put("main_feed_id", feedId).put("sub_device_types", types));
            }
        });

        // AppendDeviceActivity: product categories; DeviceListActivity: the products of one (cid); a page at a time.
        server.on("/c/service/getDeviceCategoryList", new Handler() {
            public Reply handle(Request request) throws Exception {
                // a test may put the categories of the moment (store list "device_categories")
                if (store.get("device_categories") instanceof JSONArray) {
                    return Reply.ok(page((JSONArray) store.get("device_categories"), request));
                }
                return Reply.ok(page(new JSONArray()
                        .put(new JSONObject().put("cid", "1").put("cname", "智能家电").put("img_url", "https://static.example/c/1.png"))
                        .put(new JSONObject().put("cid", "2").put("cname", "影音娱乐").put("img_url", "https://static.example/c/2.png")), request));
            }
        });
        server.on("/c/service/getDeviceListByCategory", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray list = new JSONArray();
                String cid = request.param("cid", "");
                synchronized (store) {
                    JSONObject products = products(store);
                    for (Iterator<String> it = products.keys(); it.hasNext(); ) {
                        JSONObject p = products.getJSONObject(it.next());
                        if (!cid.equals(p.optString("cid"))) continue;
                        list.put(new JSONObject().put("product_uuid", p.getString("product_uuid")).put("name", p.getString("name"))
                                .put("img_url", p.getString("img_url")).put("cid", cid));
                    }
                }
                return Reply.ok(page(list, request));
            }
        });
        // Step21Activity and the gateway pages: the product's manual (by product_uuid or product_id).
        server.on("/c/service/getProductManual", new Handler() {
            public Reply handle(Request request) throws Exception {
                String uuid = request.param("product_uuid", "");
                String id = request.param("product_id", "");
                synchronized (store) {
                    JSONObject products = products(store);
                    for (Iterator<String> it = products.keys(); it.hasNext(); ) {
                        JSONObject p = products.getJSONObject(it.next());
                        if (uuid.equals(p.getString("product_uuid")) || id.equals(p.getString("product_id"))) {
                            return Reply.ok(new JSONObject().put("content",
                                    "<p>" + p.getString("name") + "：接通电源，长按配网键5秒，指示灯快闪后开始配置。</p>"));
                        }
                    }
                }
                return Reply.ok(new JSONObject().put("content", ""));
            }
        });

        // GWScanResultUI / DeviceAddAdapter: sub-devices found through a gateway get feed ids
        // (an unbound earlier activation of the same device id is given again; a bound one fails, 1005).
        server.on("/f/service/batchActive", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray asked = request.params().optJSONArray("devices");
                JSONArray success = new JSONArray();
                JSONArray fail = new JSONArray();
                synchronized (store) {
                    JSONObject activated = store.object("activated");
                    for (int i = 0; asked != null && i < asked.length(); i++) {
                        JSONObject a = asked.getJSONObject(i);
                        JSONObject device = null;
                        JSONObject taken = null;
                        for (Iterator<String> it = activated.keys(); it.hasNext(); ) {
                            JSONObject d = activated.getJSONObject(it.next());
                            if (d.optString("device_id").equalsIgnoreCase(a.optString("device_id"))) {
                                if (bound(d)) {
                                    taken = d;
                                } else {
                                    device = d;
                                }
                            }
                        }
                        if (taken != null) {
                            fail.put(new JSONObject().put("feed_id", taken.getString("feed_id")).put("error_code", "1005").put("error_msg", "设备已绑定")
                                    .put("product_name", products(store).getJSONObject(taken.getString("product_uuid")).getString("name")));
                            continue;
                        }
                        if (device == null) {
                            device = activate(store, a.optString("product_uuid"), a.optString("device_id"));
                        }
                        success.put(new JSONObject().put("feed_id", device.getString("feed_id")).put("access_key", device.getString("access_key"))
                                .put("server_ip", "iot-server.example:443").put("aes_server_ip", "iot-server.example:8443")
                                .put("joylink_server", "iot-server.example:2002"));
                    }
                }
                return Reply.ok(new JSONObject().put("success_list", success).put("fail_list", fail));
            }
        });

        // DeviceAddAdapter: the activated sub-devices join the user's devices under their gateway
        // (main_device), which is then a main device (main_sub_type 1).
        server.on("/f/service/batchBind", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONArray subs = request.params().optJSONArray("sub_devices");
                String gateway = request.params().optJSONObject("main_device").optString("feed_id");
                JSONArray fail = new JSONArray();
                synchronized (store) {
                    for (int i = 0; subs != null && i < subs.length(); i++) {
                        String feedId = subs.getJSONObject(i).optString("feed_id");
                        JSONObject device = store.object("activated").optJSONObject(feedId);
                        if (device == null) {
                            fail.put(new JSONObject().put("feed_id", feedId).put("error_code", "2001").put("error_msg", "设备未激活"));
                            continue;
                        }
                        if (!bound(device)) {
                            JSONObject p = products(store).getJSONObject(device.getString("product_uuid"));
                            DeviceRoutes.devices().put(new JSONObject().put("feed_id", feedId).put("device_id", device.optString("device_id"))
                                    .put("device_name", p.getString("name")).put("product_name", p.getString("name"))
                                    .put("product_uuid", p.getString("product_uuid")).put("product_id", p.getString("product_id"))
                                    .put("cid", p.getString("device_cid")).put("p_img_url", p.getString("img_url")).put("status", "1")
                                    .put("access_key", device.getString("access_key")).put("h5", JSONObject.NULL).put("streams", new JSONArray())
                                    .put("main_sub_type", 2).put("sub_display_in_list", 1).put("p_feed_id", gateway));
                            DeviceRoutes.find(gateway).put("main_sub_type", 1);
                        }
                    }
                }
                return Reply.ok(new JSONObject().put("fail_list", fail));
            }
        });

        // CommonProblemActivity: the link of the configuration help page.
        server.on("/c/service/getQALink", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.ok(new JSONObject().put("url", "https://static.example/help/wifi_config.html"));
            }
        });
        server.on("/c/service/getNewDevicePushCnt", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    return Reply.ok(store.list("wait_devices").length());
                }
            }
        });
        server.on("/c/service/getNewDevicePushList", new Handler() {
            public Reply handle(Request request) throws Exception {
                synchronized (store) {
                    return Reply.ok(new JSONArray(store.list("wait_devices").toString()));
                }
            }
        });
        server.on("/c/service/deleteNewDevicePush", new Handler() {
            public Reply handle(Request request) throws Exception {
                String id = request.param("id", "");
                synchronized (store) {
                    JSONArray waiting = store.list("wait_devices");
                    for (int i = 0; i < waiting.length(); i++) {
                        if (id.equals(waiting.getJSONObject(i).optString("id"))) {
                            waiting.remove(i);
                            return Reply.ok(new JSONObject());
                        }
                    }
                }
                return Reply.error("1001", "设备不在待添加列表中");
            }
        });
    }

    /** The page the app asks for (page from 1, pageSize) of a list. */
    static JSONArray page(JSONArray all, Request request) throws Exception {
        int size = Integer.parseInt(request.param("pageSize", "20"));
        int from = (Integer.parseInt(request.param("page", "1")) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + size); i++) {
            page.put(all.get(i));
        }
        return page;
    }
}

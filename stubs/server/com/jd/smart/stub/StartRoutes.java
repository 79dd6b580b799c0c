package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in: the backend endpoints the app calls while it starts (JDApplication, LoadingActivity,
 * MainFragmentActivity): the start statistics, the splash links, the shared config items, the
 * push registration and the message key.
 */
public class StartRoutes implements Routes {

    public void register(final BackendServer server) {
        final Store store = server.store();

        // LoadingActivity: reported once until the app has seen a success.
        server.on("/c/service/statistics", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject entry = new JSONObject(request.params().toString());
                entry.put("time", System.currentTimeMillis());
                synchronized (store) {
                    store.list("statistics").put(entry);
                }
                return Reply.ok(true);
            }
        });

        // LoadingActivity: pictures for the next start's splash, kept in "loading_links".
        server.on("/c/service/getLoadingLinks", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject result = new JSONObject();
                synchronized (store) {
                    result.put("loading", new JSONArray(store.list("loading_links").toString()));
                }
                result.put("platform", request.param("platform", "android"));
                return Reply.ok(result);
            }
        });

        // Start-screen pictures named in "loading_links": a plain image of one colour.
        server.on("/c/static/splash.png", new Handler() {
            public Reply handle(Request request) throws Exception {
                return Reply.bytes("image/png", solidPng(0xFF4A90E2));
            }
        });

        // Shared config items (legal url list, help desk hours, news and shop links). Parts add
        // their keys to store().object("config"); the server time is added on each answer.
        server.on("/c/service/getConfigItems", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject result;
                synchronized (store) {
                    JSONObject config = store.object("config");
                    if (config.length() == 0) {
                        seedConfig(config);
                    }
                    result = new JSONObject(config.toString());
                }
                result.put("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
                return Reply.ok(result);
            }
        });

        // MainFragmentActivity: the signed-in user's push registration id.
        server.on("/f/service/bindPushRegid", new Handler() {
            public Reply handle(Request request) throws Exception {
                String regId = request.param("regId");
                if (regId == null || regId.length() == 0) {
                    return Reply.error("-1", "regId missing");
                }
                synchronized (store) {
                    store.object("push_regid").put(request.param("platform", "android"), regId);
                }
                return Reply.ok(true);
            }
        });

        // MainFragmentActivity: the key for pushed message ids, the same on every call.
        server.on("/f/service/getMsgPassword", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject result = new JSONObject();
                synchronized (store) {
                    Object key = store.get("msg_password");
                    if (key == null) {
                        key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                        store.put("msg_password", key);
                    }
                    result.put("key_password", key);
                }
                return Reply.ok(result);
            }
        });

        // MainFragmentActivity.requestVideoService: one uid per pin, kept across calls.
        server.on("/c/service/getUserNewUId", new Handler() {
            public Reply handle(Request request) throws Exception {
                String pin = request.param("pin", "");
                if (pin.length() == 0) {
                    return Reply.error("-4", "not signed in");
                }
                JSONObject result = new JSONObject();
                synchronized (store) {
                    JSONObject uids = store.object("uids");
                    if (!uids.has(pin)) {
                        uids.put(pin, "u" + store.nextId("uid"));
                    }
                    result.put("uid", uids.getString(pin));
                }
                return Reply.ok(result);
            }
        });
    }

    /** A small PNG of one colour. */
    static byte[] solidPng(int argb) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(36, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, argb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void seedConfig(JSONObject config) throws Exception {
        JSONArray legal = new JSONArray();
        legal.put("m.vendor.example");
        legal.put("iot.vendor.example");
        legal.put("mall.vendor.example");
        config.put("legal_url", legal);
        JSONObject help = new JSONObject();
        help.put("cs_index", "1");
        help.put("dongdong_index", "1");
        help.put("cs_desc", "09:00-24:00");
        config.put("help", help);
        config.put("news_url", "https://m.vendor.example/news");
        config.put("buy_url", "https://mall.vendor.example/smart");
    }
}

package com.jd.smart.stub;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in: the shop gateway's jump token for the mall pages (activity.SmartShop2Activity's tabs
 * fragment.shop.DeviceFragment / ServiceFragment and activity.shop.MyShopActivity).
 * POST gateway.example/client.action with functionId=genToken and body={"pin":...} answers
 * {"code":"0","tokenKey":...,"url":JUMP}; without a pin (signed out) code is "3". Each token is
 * kept in the store object "shop_tokens" (token -> {pin, to}). GET JUMP?tokenKey=...&to=... is the
 * jump page: a known token is used up and the page goes on to "to" (or the shop's home page).
 */
public class MallRoutes implements Routes {

    static final String JUMP = "https://shop.example/appjmp";
    static final String HOME = "http://shop.example/";

    public void register(BackendServer server) {
        final Store store = server.store();

        server.on("gateway.example", "/client.action", new Handler() {
            public Reply handle(Request request) throws Exception {
                if (!"genToken".equals(request.param("functionId"))) {
                    return Reply.text(404, "unknown functionId " + request.param("functionId"));
                }
                JSONObject body = request.params().optJSONObject("body");
                String pin = body == null ? "" : body.optString("pin");
                if (pin.isEmpty()) {
                    return Reply.json(new JSONObject().put("code", "3").put("echo", "not logged in"));
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                synchronized (store) {
                    store.object("shop_tokens").put(token, new JSONObject().put("pin", pin).put("to", body.optString("to")));
                }
                return Reply.json(new JSONObject().put("code", "0").put("tokenKey", token).put("url", JUMP));
            }
        });

        server.on("shop.example", "/appjmp", new Handler() {
            public Reply handle(Request request) throws Exception {
                Object known;
                synchronized (store) {
                    known = store.object("shop_tokens").remove(request.param("tokenKey", ""));
                }
                if (known == null) {
                    return Reply.text(403, "unknown or used tokenKey");
                }
                String to = request.param("to", "");
                String next = to.startsWith("http") ? to : HOME;
                String html = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next.replace("\"", "%22")
                        + "\"></head><body></body></html>";
                return Reply.bytes("text/html;charset=UTF-8", html.getBytes("UTF-8"));
            }
        });
    }
}

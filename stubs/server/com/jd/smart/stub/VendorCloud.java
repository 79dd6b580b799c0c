package com.jd.smart.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the appliance vendor's cloud that the vendor SDK (com.branoro.msmartsdk) calls:
 * plain HTTP on 127.0.0.1:38080, the port its URLs name (http://iot-server.example:38080/v1/...).
 * It hands out an access token and tells the model of a device from its type: a one-type QR code
 * sends the type (deviceType "0xAC", isOTOC 1), an access-point code the serial and the type.
 * Appliances that joined a router come online here ({@link #online}, by the appliance stand-in);
 * the bind route (third/open/device/bind, the SDK's Urls) binds an online appliance by its id or
 * serial (physicalId, AES under the app key as the SDK sends it) and keeps the bound appliances in
 * memory; the app's backend binds through {@link #bind} the same way. An appliance that is not
 * online is refused (errorCode 1311).
 * Answers are the vendor's envelope {"errorCode":"0","msg":...,"result":...}.
 */
public class VendorCloud {
    public static final int PORT = 38080;
    public static final String TOKEN = "vendor-token-0001";
    private static HttpServer server;
    /** Appliances online: device id (decimal) to {deviceId, sn, deviceType}. */
    private static final Map<String, JSONObject> ONLINE = new LinkedHashMap<String, JSONObject>();
    /** Bound appliances: device id to the bind result. */
    private static final Map<String, JSONObject> BOUND = new LinkedHashMap<String, JSONObject>();

    /** An appliance joined a router and reached the cloud. */
    public static synchronized void online(String deviceId, String sn, String deviceType) {
        try {
            ONLINE.put(deviceId, new JSONObject().put("deviceId", deviceId).put("sn", sn).put("deviceType", deviceType));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds the online appliance whose id or serial is physicalId; null when none is online or the token is wrong. */
    public static synchronized JSONObject bind(String accessToken, String physicalId) throws org.json.JSONException {
        if (!TOKEN.equals(accessToken)) {
            return null;
        }
        for (JSONObject d : ONLINE.values()) {
            if (d.getString("deviceId").equals(physicalId) || d.getString("sn").equals(physicalId)) {
                JSONObject result = new JSONObject().put("deviceType", d.getString("deviceType")).put("enterprise", "0000")
                        .put("modelNumber", "KFR-35").put("thirdModel", d.getString("deviceType") + "-35")
                        .put("virtualId", d.getString("deviceId"));
                BOUND.put(d.getString("deviceId"), result);
                return result;
            }
        }
        return null;
    }

    /** Whether the appliance of this id is bound. */
    public static synchronized boolean isBound(String deviceId) {
        return BOUND.containsKey(deviceId);
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (java.io.IOException e) {
            System.err.println("VendorCloud: port " + PORT + " busy: " + e);
            return;
        }
        server.createContext("/v1/third/open/device/model/get", exchange -> answer(exchange, form -> {
            String type = form.optString("deviceType", "");
            return new JSONObject().put("deviceType", type).put("modelNumber", "KFR-35").put("thirdModel", type + "-35")
                    .put("deviceName", "空调");
        }));
        server.createContext("/v1/third/user/token/get", exchange -> answer(exchange, form ->
                new JSONObject().put("accessToken", TOKEN).put("expireTime", "7200").put("refreshToken", "r-" + TOKEN)
                        .put("userId", form.optString("thirdUId"))));
        server.createContext("/v1/third/open/device/bind", exchange -> answer(exchange, form -> {
            JSONObject result = bind(decrypt(form.optString("accessToken")), decrypt(form.optString("physicalId")));
            if (result == null) {
                throw new Refused("1311", "device is not online");
            }
            return result;
        }));
        server.start();
    }

    /** A value the SDK sent encrypted with the app key, in hex (the appliance's cipher). */
    static String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(com.jd.smart.stub.device.VendorDevice.decrypt(data), StandardCharsets.UTF_8);
    }

    /** A refusal in the vendor's envelope. */
    static class Refused extends Exception {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Body {
        Object result(JSONObject form) throws Exception;
    }

    static void answer(HttpExchange exchange, Body body) {
        try {
            JSONObject form = new JSONObject();
            String text = read(exchange.getRequestBody());
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject reply;
            try {
                reply = new JSONObject().put("errorCode", "0").put("msg", "ok").put("result", body.result(form));
            } catch (Refused r) {
                reply = new JSONObject().put("errorCode", r.code).put("msg", r.getMessage());
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (java.io.IOException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}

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

/**
 * Stand-in for the appliance vendor's cloud that the vendor SDK (com.branoro.msmartsdk) calls:
 * plain HTTP on 127.0.0.1:38080, the port its URLs name (http://iot-server.example:38080/v1/...).
 * It hands out an access token and tells the model of a device from its type: a one-type QR code
 * sends the type (deviceType "0xAC", isOTOC 1), an access-point code the serial and the type.
 * Answers are the vendor's envelope {"errorCode":"0","msg":...,"result":...}.
 */
public class VendorCloud {
    public static final int PORT = 38080;
    public static final String TOKEN = "vendor-token-0001";
    private static HttpServer server;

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
        server.start();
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
            JSONObject reply = new JSONObject().put("errorCode", "0").put("msg", "ok").put("result", body.result(form));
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

package com.jd.smart.stub.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the customer-service chat server (the TCP side; the tracker that names it is in
 * ChatRoutes). Plain loopback TCP, one JSON packet per line as the chat SDK writes them: it
 * answers "auth" with "auth_result" (an aid per pin), "check_aid" with "check_aid",
 * "m_waiter_status" with the waiter on line, and each "chat_message" with a
 * "chat_message_result" and then the waiter's answer to that
 * question (a "chat_message" from the vender, with a server mid; a picture or a voice message is
 * kept by its uploaded path, a voice message with its duration); a "chat_evaluate" (the user's
 * rating of the chat) is kept ({@link #ratings()}) and answered with "chat_evaluate_result".
 * The waiter can also write first ({@link #say}).
 * Everything exchanged is kept in memory ({@link #exchanges()}), so a history request reads it back.
 */
public class ChatServer {

    private static ChatServer instance;

    private final ServerSocket server;
    private final AtomicLong mids = new AtomicLong(1000);
    private final List<JSONObject> exchanges = new ArrayList<JSONObject>();
    private final List<JSONObject> ratings = new ArrayList<JSONObject>();
    private final Map<String, OutputStream> clients = new HashMap<String, OutputStream>();

    private ChatServer() throws IOException {
        server = new ServerSocket(Integer.getInteger("stub.chat.port", 0), 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "chat-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized ChatServer start() {
        if (instance == null) {
            try {
                instance = new ChatServer();
            } catch (IOException e) {
                throw new IllegalStateException("chat stand-in cannot listen", e);
            }
        }
        return instance;
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * Each question and answer, in order, in the shape of the chat history: {"pin", "venderId",
     * "sender", "servicesend" (true for the waiter's answer), "content", "created", "mid"}.
     */
    public List<JSONObject> exchanges() {
        synchronized (exchanges) {
            return new ArrayList<JSONObject>(exchanges);
        }
    }

    /** Each rating received: {"pin", "venderId", "score", "remark", "time"}. */
    public List<JSONObject> ratings() {
        synchronized (ratings) {
            return new ArrayList<JSONObject>(ratings);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "chat-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                JSONObject packet = new JSONObject(line);
                String type = packet.optString("type");
                String pin = pinOf(packet.optJSONObject("from"));
                if ("auth".equals(type)) {
                    synchronized (clients) {
                        clients.put(pin, out);
                    }
                    JSONObject reply = envelope("auth_result", packet.optString("id"), null, pin);
                    reply.put("aid", "aid-" + pin);
                    reply.put("body", new JSONObject().put("code", 1));
                    send(out, reply);
                } else if ("check_aid".equals(type)) {
                    JSONObject reply = envelope("check_aid", packet.optString("id"), null, pin);
                    reply.put("body", new JSONObject().put("code", 1));
                    send(out, reply);
                } else if ("m_waiter_status".equals(type)) {
                    JSONObject reply = envelope("m_waiter_status", packet.optString("id"), null, pin);
                    JSONObject waiter = new JSONObject();
                    waiter.put("pin", packet.optString("waiter"));
                    waiter.put("status", 1);
                    waiter.put("kind", 1);
                    reply.put("data", new JSONArray().put(waiter));
                    send(out, reply);
                } else if ("chat_evaluate".equals(type)) {
                    JSONObject body = packet.optJSONObject("body");
                    JSONObject rating = new JSONObject();
                    rating.put("pin", pin);
                    rating.put("venderId", body == null ? "" : body.optString("venderId"));
                    rating.put("score", body == null ? 0 : body.optInt("score"));
                    rating.put("remark", body == null ? "" : body.optString("remark"));
                    rating.put("time", System.currentTimeMillis());
                    synchronized (ratings) {
                        ratings.add(rating);
                    }
                    JSONObject reply = envelope("chat_evaluate_result", packet.optString("id"), null, pin);
                    reply.put("body", new JSONObject().put("code", 1));
                    send(out, reply);
                } else if ("chat_message".equals(type)) {
                    answer(out, packet, pin);
                } else if ("offline".equals(type)) {
                    break;
                }
            }
        } catch (Exception e) {
            // the app closed the connection
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void answer(OutputStream out, JSONObject ask, String pin) throws Exception {
        JSONObject body = ask.optJSONObject("body");
        boolean image = body != null && "image".equals(body.optString("type"));
        boolean voice = body != null && "voice".equals(body.optString("type"));
        String question = body == null ? "" : image || voice ? body.optString("url") : body.optString("content");
        JSONObject chatinfo = body == null ? null : body.optJSONObject("chatinfo");
        String venderId = chatinfo == null ? "" : chatinfo.optString("venderId");
        JSONObject to = ask.optJSONObject("to");
        String waiter = to != null && to.optString("pin").length() > 0 ? to.optString("pin") : venderId;

        long askMid = mids.incrementAndGet();
        JSONObject result = envelope("chat_message_result", ask.optString("id"), null, pin);
        result.put("mid", askMid);
        send(out, result);
        record(pin, venderId, pin, false, question, voice ? body.optInt("duration") : 0, askMid);

        String text = image ? "您好，您发来的图片客服已收到，正在为您查看。"
                : voice ? "您好，您的语音留言客服已收到，正在为您处理。"
                : "您好，关于“" + question + "”，客服已收到并为您处理。";
        long mid = mids.incrementAndGet();
        JSONObject reply = envelope("chat_message", UUID.randomUUID().toString().replace("-", ""), waiter, pin);
        reply.put("mid", mid);
        JSONObject replyBody = new JSONObject();
        replyBody.put("type", "text");
        replyBody.put("content", text);
        replyBody.put("chatinfo", new JSONObject().put("venderId", venderId));
        reply.put("body", replyBody);
        send(out, reply);
        record(pin, venderId, waiter, true, text, 0, mid);
    }

    /**
     * The vender's waiter writes to a signed-in user unprompted (not as an answer): a text
     * "chat_message" on the user's connection, kept with the exchanges.
     */
    public void say(String pin, String venderId, String text) throws Exception {
        OutputStream out;
        synchronized (clients) {
            out = clients.get(pin);
        }
        long mid = mids.incrementAndGet();
        JSONObject message = envelope("chat_message", UUID.randomUUID().toString().replace("-", ""), venderId, pin);
        message.put("mid", mid);
        message.put("body", new JSONObject().put("type", "text").put("content", text)
                .put("chatinfo", new JSONObject().put("venderId", venderId)));
        send(out, message);
        record(pin, venderId, venderId, true, text, 0, mid);
    }

    private void record(String pin, String venderId, String sender, boolean byService, String text, int duration,
            long mid) throws Exception {
        JSONObject e = new JSONObject();
        e.put("pin", pin);
        e.put("venderId", venderId);
        e.put("sender", sender);
        e.put("servicesend", byService);
        e.put("content", text);
        e.put("created", System.currentTimeMillis());
        e.put("duration", duration);
        e.put("channel", 0);
        e.put("mid", mid);
        synchronized (exchanges) {
            exchanges.add(e);
        }
    }

    /** The exchanges of one user with one vender, as a JSON array. */
    public JSONArray history(String pin, String venderId) {
        JSONArray list = new JSONArray();
        for (JSONObject e : exchanges()) {
            if (e.optString("pin").equalsIgnoreCase(pin)
                    && (venderId == null || venderId.length() == 0 || venderId.equals(e.optString("venderId")))) {
                list.put(e);
            }
        }
        return list;
    }

    private static String pinOf(JSONObject who) {
        return who == null ? "" : who.optString("pin");
    }

    private static JSONObject envelope(String type, String id, String fromPin, String toPin) throws Exception {
        JSONObject json = new JSONObject();
        json.put("ver", "4.1");
        json.put("type", type);
        json.put("id", id);
        if (fromPin != null) {
            json.put("from", new JSONObject().put("pin", fromPin).put("app", "waiter"));
        }
        json.put("to", new JSONObject().put("pin", toPin).put("app", "android"));
        json.put("datetime", now());
        json.put("timestamp", System.currentTimeMillis());
        return json;
    }

    private static synchronized void send(OutputStream out, JSONObject packet) throws IOException {
        out.write((packet.toString() + "\n").getBytes("UTF-8"));
        out.flush();
    }
}

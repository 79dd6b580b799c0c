package com.jd.smart.stub;

import com.jd.smart.stub.chat.ChatServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the HTTP side of customer service. The chat tracker (tracker.example/tracker.do)
 * names the chat stand-in's TCP address (ChatServer, started here); log.example/log/query.do
 * gives a user's chat history from what the chat stand-in exchanged; soa.example/request.do
 * gives the user's profile; upload.example/file/uploadImg.action takes a chat image (kept in
 * "chat_images" with its file name and size) and answers with its path; the remote-assistance broker
 * service (api.vendor.example .../server/querybroker) records each request in "assistance" and
 * answers with a broker address.
 */
public class ChatRoutes implements Routes {

    public void register(final BackendServer server) {
        final ChatServer chat = ChatServer.start();

        server.on("/tracker.do", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject tcp = new JSONObject();
                tcp.put("ips", new JSONArray().put("127.0.0.1"));
                tcp.put("port", chat.port());
                tcp.put("protocol", "TCP");
                JSONObject web = new JSONObject();
                web.put("https", false);
                web.put("domain", "soa.example");
                JSONObject tracker = new JSONObject();
                tracker.put("type", "tracker");
                tracker.put("code", "0");
                tracker.put("tcp", new JSONArray().put(tcp));
                tracker.put("web", new JSONArray().put(web));
                return Reply.json(tracker);
            }
        });

        server.on("/log/query.do", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject history = new JSONObject();
                history.put("type", "chatlogs");
                history.put("code", "0");
                history.put("body", chat.history(request.param("pin", ""), request.param("venderId")));
                return Reply.json(history);
            }
        });

        // The chat SDK's HTTP interface (soa.example/request.do, by ptype): the user's profile.
        server.on("/request.do", new Handler() {
            public Reply handle(Request request) throws Exception {
                String ptype = request.param("ptype", "");
                JSONObject reply = new JSONObject();
                reply.put("type", ptype);
                reply.put("code", "0");
                if ("user.byPin".equals(ptype)) {
                    JSONObject user = new JSONObject();
                    user.put("pin", request.param("pin", ""));
                    user.put("nickname", request.param("pin", ""));
                    user.put("avatar", "");
                    reply.put("result", user);
                }
                return Reply.json(reply);
            }
        });

        // The chat image upload (multipart, one part named "upload"): the path the chat message
        // then carries.
        server.on("/file/uploadImg.action", new Handler() {
            public Reply handle(Request request) throws Exception {
                return keepUpload(server, request, "chat_images", "jfs/t1/", "image.jpg");
            }
        });

        server.on("/C2C/index.php/home/server/querybroker", new Handler() {
            public Reply handle(Request request) throws Exception {
                JSONObject entry = new JSONObject(request.params().toString());
                entry.put("time", System.currentTimeMillis());
                synchronized (server.store()) {
                    server.store().list("assistance").put(entry);
                }
                JSONObject broker = new JSONObject();
                broker.put("result", 1);
                broker.put("ip", "127.0.0.1");
                broker.put("port", "7800");
                return Reply.json(broker);
            }
        });
    }

    /**
     * A multipart upload (one file part) kept in the store list: its file name, a path under dir,
     * its size and whether the file starts with the Speex header; answered with the path.
     */
    static Reply keepUpload(BackendServer server, Request request, String list, String dir, String defaultName) throws Exception {
        String body = request.body == null ? "" : request.body;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
        String name = m.find() ? m.group(1) : defaultName;
        int data = body.indexOf("\r\n\r\n");
        String path = dir + System.currentTimeMillis() + "_" + name;
        JSONObject entry = new JSONObject();
        entry.put("name", name);
        entry.put("path", path);
        entry.put("size", body.length());
        entry.put("speex", data >= 0 && body.startsWith("Speex", data + 4));
        synchronized (server.store()) {
            server.store().list(list).put(entry);
        }
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("desc", "ok");
        reply.put("path", path);
        return Reply.json(reply);
    }
}

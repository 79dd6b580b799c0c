package com.jd.smart.stub;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in: the chat's file upload (files.example/file/uploadFile.action, multipart, one part
 * named "upload"), where the chat SDK puts a recorded voice message (a Speex file) before it sends
 * the voice message with the path answered here. Each upload is kept in "chat_voices" with its
 * file name, path, size and whether it starts with the Speex header ("speex").
 */
public class VoiceRoutes implements Routes {

    public void register(final BackendServer server) {
        server.on("files.example", "/file/uploadFile.action", new Handler() {
            public Reply handle(Request request) throws Exception {
                String body = request.body == null ? "" : request.body;
                Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
                String name = m.find() ? m.group(1) : "voice.spx";
                int data = body.indexOf("\r\n\r\n");
                String path = "jfs/voice/" + System.currentTimeMillis() + "_" + name;
                JSONObject entry = new JSONObject();
                entry.put("name", name);
                entry.put("path", path);
                entry.put("size", body.length());
                entry.put("speex", data >= 0 && body.startsWith("Speex", data + 4));
                synchronized (server.store()) {
                    server.store().list("chat_voices").put(entry);
                }
                JSONObject reply = new JSONObject();
                reply.put("code", 0);
                reply.put("desc", "ok");
                reply.put("path", path);
                return Reply.json(reply);
            }
        });
    }
}

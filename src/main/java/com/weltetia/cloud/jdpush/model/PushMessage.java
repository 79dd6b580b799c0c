package com.weltetia.cloud.jdpush.model;

import org.json.JSONObject;

/**
 * A message pushed to the app: title, content and the app's own extra data (JSON text).
 */
public class PushMessage {
    private String msgId;
    private String title;
    private String content;
    private String extra;

    /** Reads the "data" of a pushed message; unreadable text gives null. */
    public static PushMessage parse(String data) {
        try {
            JSONObject o = new JSONObject(data);
            PushMessage message = new PushMessage();
            message.msgId = o.optString("msgid", o.optString("msg_id"));
            message.title = o.optString("title");
            message.content = o.optString("content");
            message.extra = o.has("extra") ? String.valueOf(o.get("extra")) : "";
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}

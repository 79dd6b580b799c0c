package com.jd.mobiledd.sdk.message;

import java.io.Serializable;

/**
 * Body of a chat message: its kind ("text", "image", "voice", "file", "link", "eva", ...) with
 * the fields of that kind, and the chat it belongs to.
 */
public class TcpChatMessageBody implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;
    public String content;
    public String style;
    public String url;
    public String width;
    public String height;
    public String thumbnail;
    public int duration;
    public String format;
    public String title;
    public String image;
    public String desc;
    public String name;
    public long size;
    public String keyWordPrompt;
    public String urlPrompMap;
    public ChatInfo chatinfo;

    public static class ChatInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String groupId;
        public String venderId;
        public String pid;
        public String orderId;
        public String entry;

        @Override
        public String toString() {
            return "ChatInfo [groupId=" + groupId + ", venderId=" + venderId + ", pid=" + pid + ", orderId="
                    + orderId + ", entry=" + entry + "]";
        }
    }

    @Override
    public String toString() {
        return "Body [type=" + type + ", content=" + content + ", url=" + url + ", chatinfo=" + chatinfo + "]";
    }
}

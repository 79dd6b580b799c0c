/*
 * Serializable holder for a push message reduced to seven strings: type, id, priority, content,
 * creation date, feed id and push date, each also a field of SMModel in this package. Here every
 * setter and getter name matches its field name, and no value is parsed or checked.
 */
package com.jd.smart.model.pushMsg;

import java.io.Serializable;

public class msgModel implements Serializable {
    private String msg_type;
    private String msg_id;
    private String msg_priority;
    private String content;
    /**
     * Kept as the string given; no date format is enforced.
     */
    private String create_date;
    private String feed_id;
    private String push_date;

    public String getContent() {
        return content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getMsg_priority() {
        return msg_priority;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getPush_date() {
        return push_date;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_priority(String msg_priority) {
        this.msg_priority = msg_priority;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public void setPush_date(String push_date) {
        this.push_date = push_date;
    }

    @Override
    public String toString() {
        // Unlike SMModel's, this text lists every field, so it shows the whole message; a null
        // field appears as null inside the quotes.
        return "msgModel{" +
                "content='" + content + '\'' +
                ", msg_type='" + msg_type + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", msg_priority='" + msg_priority + '\'' +
                ", create_date='" + create_date + '\'' +
                ", feed_id='" + feed_id + '\'' +
                ", push_date='" + push_date + '\'' +
                '}';
    }
}

/*
 * Serializable container for one push message as a set of strings: type and subtype, priority, id,
 * title, content, creation and push dates, a feed id, alert text, picture, level and a URL. The
 * accessors only store and return references, and nothing is parsed or validated, so dates and
 * numeric-looking codes stay exactly as the strings given.
 */
package com.jd.smart.model.pushMsg;

import java.io.Serializable;

public class SMModel implements Serializable {
    /**
     * Read and written through getMsg_subtype and setMsg_subtype, whose lower-case spelling
     * differs from this field's name.
     */
    private String msg_subType;
    private String msg_type;
    private String msg_priority;
    private String msg_id;
    private String title;
    private String content;
    /**
     * Its only setter is setCreat_date, while the getter is getCreate_date, so code that fills
     * this field must use the setter's spelling.
     */
    private String create_date;
    private String push_date;
    private String feed_id;
    private String alert;
    private String msg_pic;
    private String feel_level;
    private String url;

    public String getAlert() {
        return alert;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getFeel_level() {
        return feel_level;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getMsg_pic() {
        return msg_pic;
    }

    public String getMsg_priority() {
        return msg_priority;
    }

    public String getMsg_subtype() {
        return msg_subType;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getPush_date() {
        return push_date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreat_date(String creat_date) {
        this.create_date = creat_date;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public void setFeel_level(String feel_level) {
        this.feel_level = feel_level;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_pic(String msg_pic) {
        this.msg_pic = msg_pic;
    }

    public void setMsg_priority(String msg_priority) {
        this.msg_priority = msg_priority;
    }

    public void setMsg_subtype(String msg_subtype) {
        this.msg_subType = msg_subtype;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public void setPush_date(String push_date) {
        this.push_date = push_date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Covers just content, type, id and creation date, and labels the date creat_date; title,
        // URL, push date and the remaining fields are left out.
        return "SMModel{" +
                "content='" + content + '\'' +
                ", msg_type='" + msg_type + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", creat_date='" + create_date + '\'' +
                '}';
    }
}

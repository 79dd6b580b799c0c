package com.jd.smart.model.dev;

import org.json.JSONObject;

import java.io.Serializable;

/** A product the user scanned before: its QR text (info) is scanned again when picked. */
public class ScanHistory implements Serializable {
    public String name;
    public String img;
    public String info;
    public String addDate;

    public static ScanHistory parserHistory(JSONObject json) {
        ScanHistory history = new ScanHistory();
        if (json != null) {
            history.name = json.optString("name");
            history.img = json.optString("img_url");
            history.info = json.optString("qr_string");
            history.addDate = json.optString("add_time");
        }
        return history;
    }
}

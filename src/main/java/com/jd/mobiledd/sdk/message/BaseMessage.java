package com.jd.mobiledd.sdk.message;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.utils.Logger2;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Envelope of every packet between the app and the chat server, sent as one JSON object per line:
 * {"ver","id","type","from":{"pin","app","clientType"},"to":{...},"aid","timestamp","mid",
 * "gid","lang","len","datetime","sid","body":{...}}. Subclasses add their body.
 */
public class BaseMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = BaseMessage.class.getSimpleName();

    public String ver;
    /** The older name of ver. */
    public String version;
    public String id;
    /** The older name of id. */
    public String msg_id;
    public String type;
    public From from;
    public To to;
    public String sid;
    public String aid;
    public long timestamp;
    public long mid;
    public String gid;
    public String lang;
    public int len;
    public String datetime;

    public static class From implements Serializable {
        private static final long serialVersionUID = 1L;
        public String pin;
        public String app;
        public String clientType;

        @Override
        public String toString() {
            return "From [pin=" + pin + ", app=" + app + ", clientType=" + clientType + "]";
        }
    }

    public static class To implements Serializable {
        private static final long serialVersionUID = 1L;
        public String pin;
        public String app;
        public String clientType;

        @Override
        public String toString() {
            return "To [pin=" + pin + ", app=" + app + ", clientType=" + clientType + "]";
        }
    }

    public BaseMessage() {
    }

    /** A message of the type from the user with the pin. */
    public BaseMessage(String fromPin, String type) {
        this(null, null, fromPin, null, type, null);
    }

    public BaseMessage(String version, String msgId, String from, String to, String type, String sid) {
        this.ver = version;
        this.version = version;
        this.id = msgId;
        this.msg_id = msgId;
        if (from != null) {
            this.from = new From();
            this.from.pin = from;
        }
        if (to != null) {
            this.to = new To();
            this.to.pin = to;
        }
        this.type = type;
        this.sid = sid;
        this.timestamp = System.currentTimeMillis();
    }

    /** Copies the envelope of src into ret. */
    public void copyBaseField(BaseMessage ret, BaseMessage src) {
        if (ret == null || src == null) {
            return;
        }
        ret.ver = src.ver;
        ret.version = src.version;
        ret.id = src.id;
        ret.msg_id = src.msg_id;
        ret.type = src.type;
        ret.from = src.from;
        ret.to = src.to;
        ret.sid = src.sid;
        ret.aid = src.aid;
        ret.timestamp = src.timestamp;
        ret.mid = src.mid;
        ret.gid = src.gid;
        ret.lang = src.lang;
        ret.len = src.len;
        ret.datetime = src.datetime;
    }

    /** Reads the envelope; a subclass reads its body after calling this. */
    public BaseMessage parse(String json) {
        BaseMessage ret = new BaseMessage();
        try {
            JSONObjectProxy job = new JSONObjectProxy(json);
            ret.ver = job.getStringOrNull("ver");
            ret.version = ret.ver;
            ret.id = job.getStringOrNull("id");
            if (ret.id == null) {
                ret.id = job.getStringOrNull("msg_id");
            }
            ret.msg_id = ret.id;
            ret.type = job.getStringOrNull("type");
            ret.from = readFrom(job);
            ret.to = readTo(job);
            ret.sid = job.getStringOrNull("sid");
            ret.aid = job.getStringOrNull("aid");
            ret.timestamp = job.optLong("timestamp");
            ret.mid = job.optLong("mid");
            ret.gid = job.getStringOrNull("gid");
            ret.lang = job.getStringOrNull("lang");
            ret.len = job.optInt("len");
            ret.datetime = job.getStringOrNull("datetime");
        } catch (Exception e) {
            Logger2.error(TAG, "parse() >>> " + e);
        }
        return ret;
    }

    /** Messages that carry "ver" use the same envelope. */
    public BaseMessage parseCustomer(String json) {
        return parse(json);
    }

    private static From readFrom(JSONObjectProxy job) {
        JSONObjectProxy o = job.getJSONObjectOrNull("from");
        From from = null;
        if (o != null) {
            from = new From();
            from.pin = o.getStringOrNull("pin");
            from.app = o.getStringOrNull("app");
            from.clientType = o.getStringOrNull("clientType");
        } else if (!TextUtils.isEmpty(job.getStringOrNull("from"))) {
            from = new From();
            from.pin = job.getStringOrNull("from");
        }
        return from;
    }

    private static To readTo(JSONObjectProxy job) {
        JSONObjectProxy o = job.getJSONObjectOrNull("to");
        To to = null;
        if (o != null) {
            to = new To();
            to.pin = o.getStringOrNull("pin");
            to.app = o.getStringOrNull("app");
            to.clientType = o.getStringOrNull("clientType");
        } else if (!TextUtils.isEmpty(job.getStringOrNull("to"))) {
            to = new To();
            to.pin = job.getStringOrNull("to");
        }
        return to;
    }

    public JSONObjectProxy toJson() {
        JSONObjectProxy ret = new JSONObjectProxy();
        try {
            ret.put("ver", ver != null ? ver : version);
            ret.put("id", id != null ? id : msg_id);
            ret.put("type", type);
            if (from != null) {
                JSONObject o = new JSONObject();
                o.put("pin", from.pin);
                o.put("app", from.app);
                o.put("clientType", from.clientType);
                ret.put("from", o);
            }
            if (to != null) {
                JSONObject o = new JSONObject();
                o.put("pin", to.pin);
                o.put("app", to.app);
                o.put("clientType", to.clientType);
                ret.put("to", o);
            }
            ret.put("sid", sid);
            ret.put("aid", aid);
            ret.put("timestamp", timestamp);
            if (mid != 0) {
                ret.put("mid", mid);
            }
            ret.put("gid", gid);
            ret.put("lang", lang);
            if (len != 0) {
                ret.put("len", len);
            }
            ret.put("datetime", datetime);
        } catch (Exception e) {
            Logger2.error(TAG, "toJson() >>> " + e);
        }
        return ret;
    }

    /** The layout of heartbeat, auth and user-info packets: the same envelope. */
    public JSONObjectProxy toJsonNew() {
        return toJson();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", type=" + type + ", from=" + from + ", to=" + to
                + ", aid=" + aid + ", mid=" + mid + ", datetime=" + datetime + "]";
    }
}

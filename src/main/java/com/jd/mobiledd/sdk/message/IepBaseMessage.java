package com.jd.mobiledd.sdk.message;

import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.io.Serializable;

/**
 * Answer of the chat server's HTTP interface: its type, code and message; subclasses add the
 * body of their type.
 */
public class IepBaseMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;
    public String code;
    public String msg;

    /** Reads the answer as this message's class; null when it is not JSON of that shape. */
    public IepBaseMessage parse(String json) {
        try {
            return JsonParser.getInstance().fromJson(json, getClass());
        } catch (Exception e) {
            Logger2.error(IepBaseMessage.class.getSimpleName(), "parse() >>> " + e);
            return null;
        }
    }
}

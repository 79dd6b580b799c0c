package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

/**
 * The chat user's profile as the chat server's HTTP interface gives it.
 */
public class IepUserInfo extends IepBaseMessage {

    private static final long serialVersionUID = 1L;

    public Result result;

    public static class Result implements Serializable {
        private static final long serialVersionUID = 1L;
        public String avatar;
    }

    @Override
    public String toString() {
        return "IepUserInfo [avatar=" + (result == null ? null : result.avatar) + "]";
    }
}

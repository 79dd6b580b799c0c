package com.jd.mobiledd.sdk.ui.entity;

import java.io.Serializable;

/**
 * What the app hands to the chat SDK in the "action" extra (as JSON): who asks (pin), what for
 * (from: open the chat list, open a chat at an entry, log out, ...) and the chat's entry.
 */
public class IpcTransferObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public String pin;
    public String from;
    public UnifiedEntry unifiedEntry;

    public static class UnifiedEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        /** The first line the user sends. */
        public String content;
        public String entry;
        public String venderId;
        public String groupId;
        public String pid;
        public String pname;
        public String purl;
        public String pprice;
        public String orderId;
        public String orderValue;
        public String orderTime;
        public String orderUrl;

        @Override
        public String toString() {
            return "UnifiedEntry [entry=" + entry + ", venderId=" + venderId + ", content=" + content + "]";
        }
    }

    @Override
    public String toString() {
        return "IpcTransferObject [pin=" + pin + ", from=" + from + ", unifiedEntry=" + unifiedEntry + "]";
    }
}

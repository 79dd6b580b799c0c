package com.jd.mobiledd.sdk.message;

/**
 * Stored in the message table as its int value.
 */
public enum EnumMessageSendStatus {
    MSG_SENDING(0), MSG_SUCCESS(1), MSG_FAILED(2), MSG__DRAFT(3), MSG_SENT(4);

    public final int value;

    EnumMessageSendStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant of an int read back from the table; an unknown value gives MSG_SENDING. */
    public static EnumMessageSendStatus valueOf(int value) {
        for (EnumMessageSendStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return MSG_SENDING;
    }
}

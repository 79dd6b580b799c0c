package com.jd.mobiledd.sdk.message;

/**
 * Stored in the message table as its int value.
 */
public enum EnumMessageReadStatus {
    UNREAD(0), READ(1);

    public final int value;

    EnumMessageReadStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant of an int read back from the table; an unknown value gives UNREAD. */
    public static EnumMessageReadStatus valueOf(int value) {
        for (EnumMessageReadStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNREAD;
    }
}

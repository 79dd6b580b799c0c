package com.jd.mobiledd.sdk.message;

/**
 * Stored in the message table as its int value.
 */
public enum EnumMessageDirection {
    SEND(0), RECEIVER(1);

    public final int value;

    EnumMessageDirection(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant of an int read back from the table; an unknown value gives SEND. */
    public static EnumMessageDirection valueOf(int value) {
        for (EnumMessageDirection item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return SEND;
    }
}

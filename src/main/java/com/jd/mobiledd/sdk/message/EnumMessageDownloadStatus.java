package com.jd.mobiledd.sdk.message;

/**
 * Stored in the message table as its int value.
 */
public enum EnumMessageDownloadStatus {
    DOWNLOADING(0), SUCCESS(1), ERROR(2);

    public final int value;

    EnumMessageDownloadStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant of an int read back from the table; an unknown value gives DOWNLOADING. */
    public static EnumMessageDownloadStatus valueOf(int value) {
        for (EnumMessageDownloadStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return DOWNLOADING;
    }
}

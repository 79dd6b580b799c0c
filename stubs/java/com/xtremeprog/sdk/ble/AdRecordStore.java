package com.xtremeprog.sdk.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the BLE SDK's store of the advertising records parsed from one scan record.
 */
public class AdRecordStore {
    private final List<AdRecord> records;

    AdRecordStore(byte[] scanRecord) {
        List<AdRecord> list = new ArrayList<AdRecord>();
        int pos = 0;
        while (scanRecord != null && pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xff;
            if (length == 0 || pos + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xff;
            byte[] data = Arrays.copyOfRange(scanRecord, pos + 2, pos + 1 + length);
            list.add(new AdRecord(length, type, data));
            pos += length + 1;
        }
        records = Collections.unmodifiableList(list);
    }

    /** All records in scan order. */
    public Collection<AdRecord> a() {
        return records;
    }
}

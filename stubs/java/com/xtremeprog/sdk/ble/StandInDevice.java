package com.xtremeprog.sdk.ble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the BLE SDK stand-in: a peripheral on the stand-in radio (StandInRadio). A concrete
 * device (under stubs/server) gives its address, scan record and GATT services and answers the
 * bytes the app writes by sending notifications through its {@link Link}.
 */
public abstract class StandInDevice {

    /** What a device uses to answer: a notification on one of its characteristics. */
    public interface Link {
        void notify(UUID characteristic, byte[] value);
    }

    public final String address;
    public final String name;
    /** Every value the app wrote, in order. */
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

    protected StandInDevice(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** The advertising data sent with each device_found. */
    public abstract byte[] scanRecord();

    /** GATT services: service UUID to its characteristic UUIDs. */
    public abstract Map<UUID, List<UUID>> services();

    /** Called for each write of the app, after it was recorded in {@link #written}. */
    protected abstract void onWrite(UUID characteristic, byte[] value, Link link);

    /** Called when the app drops its link with the device; a later link starts afresh. */
    protected void onDisconnect() {
    }

    protected static Map<UUID, List<UUID>> oneService(UUID service, UUID... characteristics) {
        Map<UUID, List<UUID>> map = new LinkedHashMap<UUID, List<UUID>>();
        List<UUID> list = new ArrayList<UUID>();
        Collections.addAll(list, characteristics);
        map.put(service, list);
        return map;
    }
}

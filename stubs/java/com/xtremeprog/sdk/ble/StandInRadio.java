package com.xtremeprog.sdk.ble;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the BLE SDK stand-in: the air around the phone. Stand-in devices put here are found by
 * BleService scans and can be connected to.
 */
public final class StandInRadio {
    private static final List<StandInDevice> devices = new CopyOnWriteArrayList<StandInDevice>();

    private StandInRadio() {
    }

    public static void put(StandInDevice device) {
        remove(device.address);
        devices.add(device);
    }

    public static void remove(String address) {
        for (StandInDevice d : devices) {
            if (d.address.equalsIgnoreCase(address)) {
                devices.remove(d);
            }
        }
    }

    public static void clear() {
        devices.clear();
    }

    static List<StandInDevice> all() {
        return devices;
    }

    static StandInDevice find(String address) {
        if (address == null) {
            return null;
        }
        for (StandInDevice d : devices) {
            if (d.address.equalsIgnoreCase(address)) {
                return d;
            }
        }
        return null;
    }
}

package com.jd.smart.stub.device;

import com.xtremeprog.sdk.ble.StandInDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in: a health BLE device of the old (F0/F1/F2) protocol — blood-pressure meter, scale,
 * glucose meter, sport band or treadmill — on the BLE SDK stand-in's radio. It advertises the
 * app's service (16-bit UUID 0x18 0xD6) and manufacturer data 0x18 0xD6 + its BLE id (the address
 * bytes reversed), offers the app's service with its write and notify characteristics, and
 * answers the app's commands: F0 with its product uuid, F2 (time) and F1 (owner profile) with
 * status 0, after which it sends its stored measurements, as it does on F3 (latest state); F4
 * (band settings) with success and the setting's number. Everything the app writes is kept in
 * {@link #written}.
 */
public class BleHealthDevice extends StandInDevice {
    public static final UUID SERVICE = UUID.fromString("d618d000-6000-1000-8000-000000000000");
    public static final UUID WRITE = UUID.fromString("d618d001-6000-1000-8000-000000000000");
    public static final UUID NOTIFY = UUID.fromString("d618d002-6000-1000-8000-000000000000");

    public final String productUuid;
    private final List<byte[]> measurements = Collections.synchronizedList(new ArrayList<byte[]>());

    /** address like "AA:BB:CC:DD:EE:01"; productUuid 6 characters (e.g. "BPM001"). */
    public BleHealthDevice(String address, String name, String productUuid) {
        super(address, name);
        this.productUuid = productUuid;
    }

    /** The id the app and the backend know the device by: its address bytes reversed, in hex. */
    public String bleId() {
        return bleId(address);
    }

    /** The BLE id of a device address ("AA:BB:...:FF" gives "FF...BBAA"), as the devices advertise it. */
    static String bleId(String address) {
        String hex = address.replace(":", "").toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i >= 2; i -= 2) {
            sb.append(hex, i - 2, i);
        }
        return sb.toString();
    }

    /** Stores a blood-pressure measurement, sent after the next F1. */
    public void measureBloodPressure(int systolic, int diastolic, int pulse) {
        measurements.add(frame(0x01, new byte[]{(byte) (systolic >> 8), (byte) systolic,
                (byte) (diastolic >> 8), (byte) diastolic, (byte) pulse}));
    }

    /** The values written to the write characteristic, in order, as hex without separators. */
    public List<String> writtenHex() {
        List<String> out = new ArrayList<String>();
        synchronized (written) {
            for (byte[] b : written) {
                StringBuilder sb = new StringBuilder();
                for (byte x : b) {
                    sb.append(String.format("%02X", x & 0xff));
                }
                out.add(sb.toString());
            }
        }
        return out;
    }

    @Override
    public byte[] scanRecord() {
        byte[] mac = new byte[6];
        String hex = bleId();
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] record = new byte[31];
        int p = 0;
        record[p++] = 2; record[p++] = 0x01; record[p++] = 0x06;
        record[p++] = 3; record[p++] = 0x03; record[p++] = 0x18; record[p++] = (byte) 0xd6;
        record[p++] = 9; record[p++] = (byte) 0xff; record[p++] = 0x18; record[p++] = (byte) 0xd6;
        System.arraycopy(mac, 0, record, p, 6);
        return record;
    }

    @Override
    public Map<UUID, List<UUID>> services() {
        return oneService(SERVICE, WRITE, NOTIFY);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value, Link link) {
        if (!WRITE.equals(characteristic) || value.length < 3 || value[0] != 0) {
            return;
        }
        switch (value[1] & 0xff) {
            case 0xf0:
                link.notify(NOTIFY, frame(0xf0, productUuid.getBytes()));
                break;
            case 0xf2:
                link.notify(NOTIFY, frame(0xf2, new byte[]{0}));
                break;
            case 0xf1:
                link.notify(NOTIFY, frame(0xf1, new byte[]{0}));
                // falls through: F3 (the latest state, as a pull on a health screen asks) sends them too
            case 0xf3:
                synchronized (measurements) {
                    for (byte[] m : measurements) {
                        link.notify(NOTIFY, m);
                    }
                    measurements.clear();
                }
                break;
            case 0xf4:
                int number = value[3] == 0x01 ? value[4] : 0;
                link.notify(NOTIFY, frame(0xf4, new byte[]{0, (byte) number}));
                break;
            default:
                break;
        }
    }

    /** A 20-byte frame [0][command][length][payload]. */
    static byte[] frame(int command, byte[] payload) {
        byte[] b = new byte[20];
        b[1] = (byte) command;
        b[2] = (byte) payload.length;
        System.arraycopy(payload, 0, b, 3, Math.min(payload.length, 17));
        return Arrays.copyOf(b, 20);
    }
}

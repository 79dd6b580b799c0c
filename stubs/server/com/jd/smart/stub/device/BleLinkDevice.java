package com.jd.smart.stub.device;

import com.xtremeprog.sdk.ble.StandInDevice;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in: a BLE 2.0 (JoyLink) device on the BLE SDK stand-in's radio. It advertises the app's
 * service (16-bit UUID 0x18 0xD6) and manufacturer data 0x18 0xD6 + product uuid (6 bytes) +
 * protocol (1: the TLV protocol; 0 is the old F0/F1/F2 one) + its BLE id (6 bytes), each field
 * reversed as the app reads it, and speaks the app's TLV frames ([type][body length, 2 bytes
 * little endian][tag 2 bytes LE, length 1 byte, value]...) in packets of [count][index][18 bytes].
 * Handshake: a query for tag 0xFFFF before any session is answered with its P-256 public key (type
 * 17, tag 0xFFFE); the app's key (type 3, tag 0xFFFD) must arrive in plain text, after which the
 * device confirms (type 19, tag 0xFFFD) and decrypts every later packet of the app with AES-CTR
 * (key and counter from SHA-256 of the ECDH secret); the 0xFFFF query then gets its product uuid.
 * Its state is a map of tag to value; {@link #report} sends a state report (type 5), or a
 * reading the app keeps and uploads (type 21).
 */
public class BleLinkDevice extends StandInDevice {
    public static final UUID SERVICE = UUID.fromString("d618d000-6000-1000-8000-000000000000");
    public static final UUID WRITE = UUID.fromString("d618d001-6000-1000-8000-000000000000");
    public static final UUID NOTIFY = UUID.fromString("d618d002-6000-1000-8000-000000000000");

    public final String productUuid;
    /** Set once the app's key arrived and an encrypted query after it decrypted correctly. */
    public volatile boolean linked;
    private final Map<Integer, byte[]> state = new LinkedHashMap<Integer, byte[]>();
    private final KeyPair keys;
    private Cipher decoder;
    private ByteArrayOutputStream frame;
    private Link link;

    /** address like "AA:BB:CC:DD:EE:51"; productUuid 6 characters. */
    public BleLinkDevice(String address, String name, String productUuid) throws Exception {
        super(address, name);
        this.productUuid = productUuid;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        keys = generator.generateKeyPair();
    }

    /** The id the app and the backend know the device by: its address bytes reversed, in hex. */
    public String bleId() {
        return BleHealthDevice.bleId(address);
    }

    /** Sets an int value (little endian) of the device's state and reports it to the app. */
    public synchronized void report(int tag, int value) {
        report(5, tag, value);
    }

    /** The same, in a report of the type (5 a state report, 21 a reading the app keeps). */
    public synchronized void report(int type, int tag, int value) {
        byte[] v = {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
        state.put(tag, v);
        if (link != null) {
            send(type, tlv(tag, v));
        }
    }

    @Override
    public byte[] scanRecord() {
        byte[] data = new byte[15];
        data[0] = 0x18;
        data[1] = (byte) 0xd6;
        byte[] product = productUuid.getBytes();
        for (int i = 0; i < 6; i++) {
            data[2 + i] = product[5 - i];
        }
        data[8] = 1;
        String hex = bleId();
        for (int i = 0; i < 6; i++) {
            data[9 + i] = (byte) Integer.parseInt(hex.substring(10 - 2 * i, 12 - 2 * i), 16);
        }
        byte[] record = new byte[31];
        record[0] = 2; record[1] = 0x01; record[2] = 0x06;
        record[3] = 3; record[4] = 0x03; record[5] = 0x18; record[6] = (byte) 0xd6;
        record[7] = 16; record[8] = (byte) 0xff;
        System.arraycopy(data, 0, record, 9, 15);
        return record;
    }

    @Override
    public Map<UUID, List<UUID>> services() {
        return oneService(SERVICE, WRITE, NOTIFY);
    }

    @Override
    protected synchronized void onWrite(UUID characteristic, byte[] value, Link link) {
        if (!WRITE.equals(characteristic)) {
            return;
        }
        this.link = link;
        byte[] packet = decoder != null ? decoder.update(value) : value;
        if (packet[0] == 0) {
            return; // not a TLV packet (e.g. an old-protocol command)
        }
        if (packet[1] == 0 || frame == null) {
            frame = new ByteArrayOutputStream();
        }
        frame.write(packet, 2, packet.length - 2);
        if ((packet[1] & 0xff) != (packet[0] & 0xff) - 1) {
            return;
        }
        byte[] f = frame.toByteArray();
        frame = null;
        int type = f[0] & 0xff;
        // the TLVs up to the zero padding (the app's ack frame gives a body length of 2 for its 3-byte TLV)
        for (int p = 3; p + 3 <= f.length; ) {
            int tag = (f[p] & 0xff) | (f[p + 1] & 0xff) << 8;
            if (tag == 0 && f[p + 2] == 0) {
                break;
            }
            byte[] v = Arrays.copyOfRange(f, p + 3, Math.min(p + 3 + (f[p + 2] & 0xff), f.length));
            p += 3 + v.length;
            answer(type, tag, v);
        }
    }

    /** The session ends with the link: the next link starts in plain text with a new key swap. */
    @Override
    protected synchronized void onDisconnect() {
        decoder = null;
        frame = null;
        link = null;
    }

    private void answer(int type, int tag, byte[] value) {
        try {
            if (type == 1 && tag == 0xFFFF) {
                if (decoder == null) {
                    send(17, tlv(0xFFFE, point((ECPublicKey) keys.getPublic())));
                } else {
                    linked = true;
                    byte[] product = productUuid.getBytes();
                    byte[] reversed = new byte[product.length];
                    for (int i = 0; i < product.length; i++) {
                        reversed[i] = product[product.length - 1 - i];
                    }
                    send(17, tlv(0xFFFF, reversed));
                }
            } else if (type == 3 && tag == 0xFFFD && value.length == 65 && value[0] == 4) {
                KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
                agreement.init(keys.getPrivate());
                ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(value, 1, 33)),
                        new BigInteger(1, Arrays.copyOfRange(value, 33, 65)));
                agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(
                        new ECPublicKeySpec(w, ((ECPublicKey) keys.getPublic()).getParams())), true);
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
                decoder = Cipher.getInstance("AES/CTR/NoPadding");
                decoder.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                        new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
                send(19, tlv(0xFFFD, new byte[]{0}));
            } else if (type == 1) {
                byte[] v = state.get(tag);
                send(17, tlv(tag, v == null ? new byte[4] : v));
            } else if (type == 3) {
                state.put(tag, value);
                send(19, tlv(tag, new byte[]{0}));
            }
        } catch (Exception e) {
            // an app key that is not a valid point (e.g. sent encrypted): no session, no answer
        }
    }

    private static byte[] tlv(int tag, byte[] value) {
        byte[] t = new byte[3 + value.length];
        t[0] = (byte) tag;
        t[1] = (byte) (tag >> 8);
        t[2] = (byte) value.length;
        System.arraycopy(value, 0, t, 3, value.length);
        return t;
    }

    /** A frame of one type in packets of [count][index][18 bytes], as notifications. */
    private void send(int type, byte[] body) {
        byte[] f = new byte[3 + body.length];
        f[0] = (byte) type;
        f[1] = (byte) body.length;
        f[2] = (byte) (body.length >> 8);
        System.arraycopy(body, 0, f, 3, body.length);
        int count = (f.length + 17) / 18;
        for (int i = 0; i < count; i++) {
            byte[] packet = new byte[20];
            packet[0] = (byte) count;
            packet[1] = (byte) i;
            System.arraycopy(f, 18 * i, packet, 2, Math.min(18, f.length - 18 * i));
            link.notify(NOTIFY, packet);
        }
    }

    private static byte[] point(ECPublicKey key) {
        byte[] out = new byte[65];
        out[0] = 4;
        byte[] x = key.getW().getAffineX().toByteArray();
        byte[] y = key.getW().getAffineY().toByteArray();
        int nx = Math.min(x.length, 32);
        int ny = Math.min(y.length, 32);
        System.arraycopy(x, x.length - nx, out, 33 - nx, nx);
        System.arraycopy(y, y.length - ny, out, 65 - ny, ny);
        return out;
    }
}

package com.jd.smart.jdlink;

import com.jd.smart.log.JdLog;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key exchange and cipher of the BLE 2.0 (JoyLink) protocol. The app and the device each
 * have an EC key pair on P-256 and swap their public keys as uncompressed points (0x04|X|Y, 65
 * bytes; TLV tags 0xFFFE from the device, 0xFFFD from the app). Both derive the ECDH secret; its
 * SHA-256 gives the AES-128 key (first 16 bytes) and the CTR counter block (last 16). From then
 * on every packet the app writes is encrypted with one running AES-CTR stream, so a packet keeps
 * its 20 bytes and the device decrypts the packets in the order written.
 */
public class JDLinkBle {
    private static final String CURVE = "secp256r1";
    private static JDLinkBle instance;

    private KeyPair keyPair;
    private Cipher encoder;

    public static synchronized JDLinkBle getInstance() {
        if (instance == null) {
            instance = new JDLinkBle();
        }
        return instance;
    }

    /** The app's public key as an uncompressed point; a fresh key pair for each handshake. */
    public synchronized byte[] getPublicKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec(CURVE));
            keyPair = generator.generateKeyPair();
            encoder = null;
            return encodePoint((ECPublicKey) keyPair.getPublic());
        } catch (Exception e) {
            JdLog.logThrowable(e);
            return null;
        }
    }

    /** Derives the session from the device's public key; false when the key is not valid. */
    public synchronized boolean sharedSecret(byte[] devicePublicKey) {
        if (keyPair == null && getPublicKey() == null) {
            return false;
        }
        try {
            ECParameterSpec params = ((ECPublicKey) keyPair.getPublic()).getParams();
            PublicKey peer = decodePoint(devicePublicKey, params);
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(peer, true);
            encoder = newStream(agreement.generateSecret(), Cipher.ENCRYPT_MODE);
            return true;
        } catch (Exception e) {
            JdLog.logThrowable(e);
            encoder = null;
            return false;
        }
    }

    /** The data encrypted with the session stream; unchanged before a session exists. */
    public synchronized byte[] encode(byte[] data) {
        if (encoder == null || data == null) {
            return data;
        }
        return encoder.update(data);
    }

    /** A running AES-CTR stream for the ECDH secret, in the given direction. */
    public static Cipher newStream(byte[] secret, int mode) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return cipher;
    }

    /** 0x04 followed by X and Y, 32 bytes each. */
    public static byte[] encodePoint(ECPublicKey key) {
        byte[] out = new byte[65];
        out[0] = 4;
        copyUnsigned(key.getW().getAffineX(), out, 1);
        copyUnsigned(key.getW().getAffineY(), out, 33);
        return out;
    }

    public static PublicKey decodePoint(byte[] point, ECParameterSpec params) throws Exception {
        if (point == null || point.length != 65 || point[0] != 4) {
            throw new IllegalArgumentException("not an uncompressed P-256 point");
        }
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(point, 1, 33));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(point, 33, 65));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), params));
    }

    private static void copyUnsigned(BigInteger value, byte[] out, int offset) {
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, out, offset + 32 - length, length);
    }
}

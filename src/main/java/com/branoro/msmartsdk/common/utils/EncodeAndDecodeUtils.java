package com.branoro.msmartsdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The frame and cloud cryptography: AES-128 (ECB, PKCS#5 padding) whose key is the MD5 of the
 * app key (or of the key given), and the MD5 signature of a frame, taken over the frame and the
 * app key. Text results are lower-case hex.
 */
public class EncodeAndDecodeUtils {
    private static final EncodeAndDecodeUtils instance = new EncodeAndDecodeUtils();

    public static EncodeAndDecodeUtils getInstance() {
        return instance;
    }

    private static byte[] aes(int mode, byte[] data, String key) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(SecurityUtils.md5(key.getBytes(StandardCharsets.UTF_8)), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            LogUtils.e("EncodeAndDecodeUtils", "AES failed: " + e);
            return null;
        }
    }

    /** Encrypts a frame body with the app key. */
    public byte[] eaes32WithoutKey(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data, MessageManager.APP_KEY);
    }

    /** Decrypts a frame body with the app key; null when it does not decrypt. */
    public byte[] daes32WithoutKey(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data, MessageManager.APP_KEY);
    }

    /** The 16-byte signature of a frame: MD5 over the frame and the app key. */
    public byte[] emd5WithoutKey(byte[] data) {
        byte[] key = MessageManager.APP_KEY.getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[data.length + key.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(key, 0, all, data.length, key.length);
        return SecurityUtils.md5(all);
    }

    public String encodeAES(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        return Util.bytesToHexString(aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
    }

    public String decodeAES(String hex, String key) {
        if (hex == null || key == null) {
            return null;
        }
        try {
            byte[] plain = aes(Cipher.DECRYPT_MODE, Util.hexStringToBytes(hex), key);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Decrypts a value that was encrypted with the key (a product key under the app key). */
    public String daesWithKey(String hex, String key) {
        return decodeAES(hex, key);
    }
}

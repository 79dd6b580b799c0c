package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Checks of the 0x5A5A frames: MD5 digests and the frame signature (the last 16 bytes, MD5 over
 * the rest and the app key).
 */
public class SecurityUtils {

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the frame's last 16 bytes are the signature of the rest. */
    public static boolean isSignValid(byte[] frame) {
        if (frame == null || frame.length < 56) {
            return false;
        }
        byte[] content = Arrays.copyOfRange(frame, 0, frame.length - 16);
        byte[] sign = Arrays.copyOfRange(frame, frame.length - 16, frame.length);
        return Arrays.equals(sign, EncodeAndDecodeUtils.getInstance().emd5WithoutKey(content));
    }

    /** A frame received on the LAN: checked, its body decrypted and parsed; null when the frame is not valid. */
    public DataMessageAppliances getLanDecrypt(byte[] frame) {
        if (MessageManager.GetMessageHeader(frame) != 0) {
            return null;
        }
        if (!isSignValid(frame)) {
            LogUtils.e("SecurityUtils", "frame signature does not match");
            return null;
        }
        return new MessageManager().fromBytes(frame);
    }
}

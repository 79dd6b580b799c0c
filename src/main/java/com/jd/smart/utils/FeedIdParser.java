/*
 * Decodes an encrypted feed id: the hex text becomes bytes, JNCryptor's AES-256 format decrypts
 * them with the key as password, and the first eight bytes of the plaintext are read as a
 * big-endian long. Any failure is printed and yields 0.
 */
package com.jd.smart.utils;

import com.jd.smart.log.JdLog;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.cryptonode.jncryptor.AES256JNCryptor;

public class FeedIdParser {

    public static long decryptFeedId(String key, String feedId) {
        long result = 0;
        try {
            AES256JNCryptor jn = new AES256JNCryptor();
            byte[] feedIds = jn.decryptData(hexToBytes(feedId), key.toCharArray());
            ByteBuffer bb = ByteBuffer.wrap(feedIds);
            result = bb.getLong();
            JdLog.logDefault("feed_id:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each character pair becomes one byte; the lookup string holds the digits in lower then upper
     * case, so masking the index with 0xf gives the nibble for either case. Example: "aF" gives
     * a=10 and F at index 31, 31&0xf=15, so the byte is 0xAF. Odd length or a non-hex character
     * throws IOException.
     */
    public static byte[] hexToBytes(String data) throws IOException {
        int k = 0;
        int len = data.length() / 2;
        byte[] r = new byte[len];
        if (data.length() % 2 != 0) {
            throw new IOException("hexadecimal string with odd number of characters");
        }
        String HEX = "0123456789abcdef0123456789ABCDEF";
        int i = 0;
        while (i < len) {
            int i1 = HEX.indexOf(data.charAt(k++));
            int i2 = HEX.indexOf(data.charAt(k++));
            if (i1 == -1 || i2 == -1)
                throw new IOException("hexadecimal string contains non hex character");
            r[i++] = (byte) (((i1 & 0xf) << 4) + (i2 & 0xf));
        }
        return r;
    }
}

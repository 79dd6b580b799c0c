/*
 * Computes an HMAC-SHA1 over the UTF-8 bytes of data, keyed by the UTF-8 bytes of key, and returns
 * the raw 20-byte MAC.
 */
package com.jd.smart.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Utils {

    /**
     * 生成签名数据(使用HmacSHA1算法)
     */
    public static byte[] hmacSha1(String data, String key)
            throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        return mac.doFinal(data.getBytes("UTF-8"));
    }
}

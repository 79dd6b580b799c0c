package com.jd.smart.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 由一个字符串（地址、用户+设备等）得到固定长度的本地键：缓存文件名、本地控制用的localkey都用它。
 * 同样的输入总得到同样的键，键只含0-9a-f，可直接作文件名。
 */
public class AesKeyUtil {
    public static String encrypt(String source) {
        if (source == null) {
            source = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
